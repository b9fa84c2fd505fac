/*
 * Common contract for expression kinds. E refers back to the concrete kind, so the immutable and
 * mutable value accessors return that kind. Every expression can also be turned into an AST
 * Expression.
 */
package com.talvavio.predicateB.expression.base;

import com.talvavio.predicateB.data.IData;

import org.gallavan.core.ast.Expression;

public interface IExpression<E extends IExpression<E>> extends IData {
	E getImmutableValue();

	E getMutableValue();

	boolean equalsB(IExpression<E> expr);

	int compareTo(IExpression<E> o);

	@Override
	boolean isConstant();

	boolean isFiniteSet();

	@Override
	boolean isClosed();

	Expression toExpression();

}
