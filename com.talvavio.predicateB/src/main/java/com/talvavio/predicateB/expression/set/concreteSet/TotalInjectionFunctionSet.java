/*
 * Models the set of total injections from left to right. Membership adds to the partial-injection
 * test the rule that the domain includes all of left. anyElt pairs left elements, taken in
 * ascending order, with elements drawn one by one from a random iterator over right, so each
 * source takes the next right element.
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
 * a tot
 * inj fun
 * 
 * @param <E>
 * @param <F>
 */
public class TotalInjectionFunctionSet<E extends IExpression<E>, F extends IExpression<F>> extends
		PartialInjectionFunctionSet<E, F> {

	public TotalInjectionFunctionSet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super(left, right);
	}

	public TotalInjectionFunctionSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public boolean contains(IExpression<ISet<IMapplet<E, F>>> elt) {
		boolean result;
		result = super.contains(elt);
		if (result) {
			assert dom != null;
			// The superclass check is expected to have set dom, and dom must include the whole
			// left set.
			result = dom.includes(left.getMutableValue());
		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitTotalInjectionFunctionSet(this);
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		Relation<E, F> result = new Relation<>();

		// An injection needs at least as many targets as sources: left {a,b} into right {1,2,3}
		// passes and leaves one right element unused, while left {a,b,c} into right {1,2} throws
		// EmptySetException.
		if (right.getMutableValue().card().compareTo(left.getMutableValue().card()) >= 0) {
			Iterator<IExpression<E>> left_iterator = left.getMutableValue().getAscendingIterator();
			Iterator<IExpression<F>> right_iterator = right.getMutableValue().getRandomIterator();

			while (left_iterator.hasNext()) {
				// The loop runs once per left element, and the size check above guarantees the
				// right iterator has an element for each of those steps.
				IExpression<F> f_x = right_iterator.next();
				IExpression<E> x = left_iterator.next();
				result.addValue(x, f_x);
			}

			return result;
		}
		throw new EmptySetException();

	}

	@Override
	protected int getTag() {
		return Formula.TINJ;
	}
}
