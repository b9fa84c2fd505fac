/*
 * Models the set of total surjections from left to right, adding a range check to the
 * total-function test. anyElt first gives each right element a preimage drawn from a random
 * iterator over left. It then maps every remaining left element to some element chosen by right's
 * anyElt.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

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
 * a total
 * surjection fun
 * 
 * @param <E>
 * @param <F>
 */

public class TotalSurjectionFunctionSet<E extends IExpression<E>, F extends IExpression<F>> extends
		TotalFunctionSet<E, F> {

	public TotalSurjectionFunctionSet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super(left, right);
	}

	public TotalSurjectionFunctionSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public boolean contains(IExpression<ISet<IMapplet<E, F>>> elt) {
		boolean result;
		result = super.contains(elt);
		if (result) {
			// ran must include the whole right set once the total-function check has passed.
			result = ran.includes(right.getMutableValue());
		}
		return result;
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		Relation<E, F> result = new Relation<>();

		// Needs card(right) ≤ card(left). For example, with left {a,b,c} and right {1,2}, the
		// first loop maps two random left elements to 1 and 2, and the second maps the third to
		// any right element.
		if (right.getMutableValue().card().compareTo(left.getMutableValue().card()) <= 0) {
			Iterator<IExpression<F>> right_iterator = right.getMutableValue().getAscendingIterator();
			Iterator<IExpression<E>> left_iterator = left.getMutableValue().getRandomIterator();

			while (right_iterator.hasNext()) {
				IExpression<F> f_x = right_iterator.next();
				IExpression<E> x = left_iterator.next();
				result.addValue(x, f_x);
			}

			while (left_iterator.hasNext()) {
				IExpression<E> x = left_iterator.next();
				IExpression<F> f_x = right.getMutableValue().anyElt();
				result.addValue(x, f_x);
			}
		} else {
			throw new EmptySetException();
		}
		return result;

	}

	@Override
	protected int getTag() {
		return Formula.TSUR;
	}
}
