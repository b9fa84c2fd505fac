/*
 * Models the set of partial surjections from left to right. Membership narrows the inherited
 * partial-function check, and anyElt builds one random member. A candidate first passes the
 * superclass test, then its range must include all of right. Generation covers every right element
 * first so that the result is onto right, then may map some of the remaining left elements.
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
import java.util.Random;

import org.gallavan.core.ast.Formula;

/**
 * a partial
 * surjection fun
 * 
 * @param <E>
 * @param <F>
 */
public class PartialSurjectionFunctionSet<E extends IExpression<E>, F extends IExpression<F>> extends
		PartialFunctionSet<E, F> {

	public PartialSurjectionFunctionSet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super(left, right);
	}

	public PartialSurjectionFunctionSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public boolean contains(IExpression<ISet<IMapplet<E, F>>> elt) {
		boolean result;
		result = super.contains(elt);
		if (result) {
			assert ran != null;
			// The assertion expects ran to be set once the superclass check has passed; ran must
			// include the whole right set, so a function that misses any right value is rejected.
			result = ran.includes(right.getMutableValue());

		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitPartialSurjectionFunctionSet(this);
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		Relation<E, F> result = new Relation<>();

		// A surjection needs at least as many sources as targets: left {a,b,c} and right {1,2}
		// pass, while left {a} and right {1,2} throw EmptySetException.
		if (right.getMutableValue().card().compareTo(left.getMutableValue().card()) <= 0) {
			Iterator<IExpression<F>> right_iterator = right.getMutableValue().getAscendingIterator();
			Iterator<IExpression<E>> left_iterator = left.getMutableValue().getRandomIterator();

			while (right_iterator.hasNext()) {
				IExpression<F> f_x = right_iterator.next();
				IExpression<E> x = left_iterator.next();
				result.addValue(x, f_x);
			}

			Random random = new Random();
			while (left_iterator.hasNext()) {
				IExpression<E> x = left_iterator.next();
				// Each left element not used in the first loop is mapped only on a coin flip, so
				// the result may stay partial on left.
				if (random.nextBoolean()) {
					IExpression<F> f_x = right.getMutableValue().anyElt();
					result.addValue(x, f_x);
				}

			}
		} else {
			throw new EmptySetException();
		}
		return result;

	}

	@Override
	protected int getTag() {
		return Formula.PSUR;
	}

}
