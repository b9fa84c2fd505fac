/*
 * Matches expressions against a single variable. An unlocked variable accepts any value by storing
 * it, while a locked one accepts only a value that equalsB its current one. getMatchedValue
 * returns the immutable form of the variable's value, and this matcher always reports itself
 * closed.
 */
package com.talvavio.predicateB.matcher;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

public class FreeMatcher<E extends IExpression<E>> implements IMatcher<E> {

	private static final long serialVersionUID = -7732673685408789142L;
	private final IVariable<E> var;
		
	public FreeMatcher(IVariable<E> var) {
		this.var = var;
	}
	
    public FreeMatcher(IPredicateBReader reader) throws IOException, ClassNotFoundException {
    	this.var = (IVariable) reader.readObject();	
    }
	
	public void writeFields(IPredicateBWriter writer) throws IOException {
    	writer.writeObject(var);		
	}

	/**
	 * With x locked to 5, match(5) is true and match(6) is false, and neither call changes x.
	 */
	public boolean match(IExpression<E> expr) {
		if (var.isLocked()) {
			return var.equalsB(expr);
		}
		else {
			var.setValue(expr);
			return true;			
		}
	}

	public String toString() {
		return var.toString();
	}

	public IExpression<E> getMatchedValue() {
		return var.getValue().getImmutableValue();
	}

	public void accept(IDataVisitor visitor) {
		visitor.visitFreeMatcher(this);
		
	}

	public IVariable<E> getVar() {
		return var;
	}

	public boolean islocked() {
		return var.isLocked();
	}

	public boolean isClosed() {
		return true;
	}
}
