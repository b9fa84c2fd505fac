/*
 * Name lookup contract shared by the global and local identifier tables.
 */
package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.expression.base.IExpression;

public interface IIdentTable<E extends IExpression<?>> {
	E getNamedExpression(String name);
	void clear();
	boolean contains(String name);
}
