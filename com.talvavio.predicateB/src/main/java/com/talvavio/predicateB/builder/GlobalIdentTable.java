/*
 * Maps names to expressions and keeps the order in which names were first added, which is the
 * order seen by iteration, getValues and getVariableNames.
 */
package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.expression.base.IExpression;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class GlobalIdentTable<E extends IExpression<?>> implements IIdentTable<E>, Iterable<E>, Serializable {
	private static final long serialVersionUID = -6337456373170133472L;
	
	private final LinkedHashMap<String, E> namedExpression = new LinkedHashMap<String, E>();

	@Override
	public E getNamedExpression(String name) {
		return namedExpression.get(name);
	}

	@Override
	public void clear() {
		namedExpression.clear();
	}


	

	/**
	 * The first expression bound to a name stays; a later call with the same name changes nothing
	 * and returns false.
	 */
	public boolean addNamedExpression(String name, E expr) {
		boolean result;
		if( namedExpression.containsKey(name) ) {
			result = false;
		} else {
			namedExpression.put(name,expr);
			result = true;
		}
		return result;
	}



	@Override
	public Iterator<E> iterator() {
		return namedExpression.values().iterator();
	}




	public int size() {
		return namedExpression.size();
	}



	@Override
	public boolean contains(String name) {
		return namedExpression.containsKey(name);
	}

	/**
	 * Both this and getValues return live views of the map, not copies.
	 */
	public Set<String> getVariableNames(){
		return namedExpression.keySet();
	}

	public Collection<E> getValues(){
		return namedExpression.values();
	}
}
