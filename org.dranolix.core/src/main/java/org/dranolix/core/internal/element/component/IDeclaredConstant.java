/*
 * Name-based lookup of declared constants, each held as a variable, with a key test and key
 * enumeration.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.expression.basic.IVariable;

public interface IDeclaredConstant {

	IVariable<?> get(String name);
	
	boolean containsKey(String key);
	
	Iterable<String> keys();
	
}
