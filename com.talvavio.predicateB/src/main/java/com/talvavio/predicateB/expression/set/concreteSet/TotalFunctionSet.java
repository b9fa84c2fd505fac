/*
 * Models the set of total functions from left to right. A candidate must pass the partial-function
 * test, and its domain must include all of left. anyElt gives every left element one image, picked
 * by right's anyElt.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;
import java.util.Iterator;

import org.gallavan.core.ast.Formula;

/**
 * a total fun
 * 
 * @param <E>
 * @param <F>
 */
public class TotalFunctionSet<E extends IExpression<E>, F extends IExpression<F>> extends
		PartialFunctionSet<E, F> {

	public TotalFunctionSet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super(left, right);
	}

	public TotalFunctionSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public boolean contains(IExpression<ISet<IMapplet<E, F>>> elt) {
		boolean result = super.contains(elt);
		if (result) {
			assert dom != null;
			// The assertion expects dom to be set once the superclass check has passed; dom must
			// include the whole left set, so a function undefined on any left element is rejected.
			result = dom.includes(left.getMutableValue());
		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitTotalFunctionSet(this);
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		Relation<E, F> result = new Relation<>();

		// Left elements are visited once each in ascending order and each gets one pair, so an
		// empty left set yields the empty relation.
		Iterator<IExpression<E>> iterator = left.getMutableValue().getAscendingIterator();
		while (iterator.hasNext()) {
			IExpression<E> x = iterator.next();
			// Images are chosen independently, so several left elements may share the same right
			// element.
			IExpression<F> f_x = right.getMutableValue().anyElt();
			result.addValue(x, f_x);
		}
		return result;

	}

	@Override
	protected int getTag() {
		return Formula.TFUN;
	}

}
