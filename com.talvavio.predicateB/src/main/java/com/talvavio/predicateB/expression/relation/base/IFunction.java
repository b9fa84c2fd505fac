/*
 * Extends a relation with image(x), the single value a function gives to argument x.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.expression.base.IExpression;

public interface IFunction<E extends IExpression<E>, F extends IExpression<F>> extends IRelation<E, F> {

	public IExpression<F> image(IExpression<E> x);

}
