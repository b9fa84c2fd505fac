/*
 * Stand-in for the platform's formula library, written from its callers:
 * a mutable type environment (names in the order added).
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeEnvironment implements ITypeEnvironment {

	private final FormulaFactory factory;
	private final Map<String, Type> types = new LinkedHashMap<>();

	TypeEnvironment(FormulaFactory factory) {
		this.factory = factory;
	}

	public FormulaFactory getFormulaFactory() {
		return factory;
	}

	@Override
	public void add(FreeIdentifier freeIdent) {
		addName(freeIdent.getName(), freeIdent.getType());
	}

	/** Adds every name of other (another environment is read through getNames and getType). */
	@Override
	public void addAll(ITypeEnvironment other) {
		if (other instanceof TypeEnvironment) {
			types.putAll(((TypeEnvironment) other).types);
		} else {
			for (String name : other.getNames()) {
				addName(name, other.getType(name));
			}
		}
	}

	@Override
	public void addName(String name, Type type) {
		types.put(name, type);
	}

	@Override
	public boolean contains(String name) {
		return types.containsKey(name);
	}

	@Override
	public Type getType(String name) {
		return types.get(name);
	}

	@Override
	public Set<String> getNames() {
		return Collections.unmodifiableSet(types.keySet());
	}

	@Override
	public IIterator getIterator() {
		final List<Map.Entry<String, Type>> entries = new ArrayList<>(types.entrySet());
		return new IIterator() {
			private int i = -1;

			@Override
			public boolean hasNext() {
				return i + 1 < entries.size();
			}

			@Override
			public void advance() {
				i++;
			}

			@Override
			public String getName() {
				return entries.get(i).getKey();
			}

			@Override
			public Type getType() {
				return entries.get(i).getValue();
			}
		};
	}

	/** Types are values, so copying the map is deep enough. */
	@Override
	public TypeEnvironment clone() {
		final TypeEnvironment result = new TypeEnvironment(factory);
		result.types.putAll(types);
		return result;
	}

	@Override
	public String toString() {
		return types.toString();
	}
}
