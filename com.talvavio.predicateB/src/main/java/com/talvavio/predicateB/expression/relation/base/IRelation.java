/*
 * Declares a set of pairs that can report its domain, its range, the image of one element, and the
 * image of a set of elements.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;

public interface IRelation<E extends IExpression<E>, F extends IExpression<F>> extends ISet<IMapplet<E, F>> {

	public IExpression<ISet<E>>	getDom();

	public IExpression<ISet<F>>	getRan();

	public ISet<F> getImSetSingleton(IExpression<E> x);

	public ISet<F> getImSet(IExpression<ISet<E>> set);

}
