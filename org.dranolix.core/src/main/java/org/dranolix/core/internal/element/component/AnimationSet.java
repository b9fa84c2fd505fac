/*
 * Represents a carrier set as a variable whose value is a set of numbers, paired with a given type
 * named after the set. Its enumerated constants come from a replaceable IDeclaredConstant, empty
 * until setDeclaredConstant installs one. Lookups, type queries and fill all answer from whichever
 * object is current.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;
import java.util.Collections;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Type;

public class AnimationSet extends Variable<ISet<INumber>> implements IVariable<ISet<INumber>> {

	/**
	 * Default with no constants, so lookups give false or null and fill adds nothing.
	 */
	private IDeclaredConstant declaredConstant = new IDeclaredConstant() {
		@Override
		public boolean containsKey(String variableName) {
			return false;
		}
		
		@Override
		public IVariable<?> get(String variableName) {
			return null;
		}
		
		@Override
		public Iterable<String> keys() {
			return Collections.emptyList();
		}
	};
	
	private final Type type; 
	
	public AnimationSet(String name, Expression identifier) {
		super(name, identifier);
		type = ff.makeGivenType(name);
	}

	public AnimationSet(IPredicateBReader reader) throws IOException {
		super(reader);
		type = ff.makeGivenType(getName());
	}
	
	public IVariable<?> getAccessible(String variableName) {
		return declaredConstant.get(variableName);
	}

	public boolean isAccessible(String variableName) {
		return declaredConstant.containsKey(variableName);
	}
	
	public IOrigin getOrigine() {
		return new IOrigin() {
			@Override
			public String getDescription() {
				return "Carrier-set "+AnimationSet.this.getName();
			}
		};
	}

	public void setDeclaredConstant(IDeclaredConstant declaredConstant) {
		this.declaredConstant = declaredConstant;
	}
	
	/**
	 * Every declared constant has the set's given type; any other name gives null.
	 */
	public Type getType(String name) {
		if(declaredConstant.containsKey(name)) {
			return type;
		} else {
			return null;
		}
	}
	
	public boolean contains(String name) {
		return declaredConstant.containsKey(name);
	}

	/**
	 * Adds each declared constant to the target environment with the set's type through its
	 * addName.
	 */
	public void fill(ITypeEnvironment result) {
		for(String name:declaredConstant.keys()) {
			result.addName(name,type);
		}
	}

}
