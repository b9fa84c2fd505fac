/*
 * Assignable named expression with a free state cleared by makeFree, and lock and unlock controls
 * over its value.
 */
package com.talvavio.predicateB.expression.basic;

import com.talvavio.predicateB.expression.base.IExpression;

public interface IVariable<E extends IExpression<E>> extends IExpression<E> {
	void setValue(IExpression<E> value);

	IExpression<E> getValue();

	String getName();

	void makeFree();

	boolean isFree();

	boolean isLocked();

	void lock(IExpression<E> expr);

	void unlock();

}
