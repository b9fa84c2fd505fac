/*
 * Models the set of total bijections. Membership adds a rule to the total-injection test: the
 * range must cover all of right. anyElt reuses the injection generator, and only when both sets
 * have the same size.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

/**
 * a total
 * bijection fun
 */
public class TotalBijectionSet<E extends IExpression<E>, F extends IExpression<F>> extends
		TotalInjectionFunctionSet<E, F> {

	public TotalBijectionSet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super(left, right);
	}

	public TotalBijectionSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public boolean contains(IExpression<ISet<IMapplet<E, F>>> elt) {
		boolean result;
		result = super.contains(elt);
		if (result) {
			assert ran != null;
			result = ran.includes(right.getMutableValue());

		}
		return result;
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		// Equal cardinalities turn the injection generator into a bijection, e.g. {a,b} onto
		// {1,2}; any other pair of sizes throws EmptySetException.
		if (right.getMutableValue().card().compareTo(left.getMutableValue().card()) == 0) {
			return super.anyElt();
		} else {
			throw new EmptySetException();
		}

	}

	@Override
	protected int getTag() {
		return Formula.TBIJ;
	}

}
