/*
 * Pair expression exposing a left and a right part of independent types.
 */
package com.talvavio.predicateB.expression.base;

public interface IMapplet<E extends IExpression<E>, F extends IExpression<F>>
		extends
			IExpression<IMapplet<E, F>> {
	IExpression<E> getLeft();

	IExpression<F> getRight();

}
