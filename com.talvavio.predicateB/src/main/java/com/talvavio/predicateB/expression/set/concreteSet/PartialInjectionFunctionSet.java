/*
 * Narrows PartialFunctionSet to partial injections. Membership reuses the parent check and then
 * requires the isInjection flag that the check leaves behind, so the two steps must stay in that
 * order. Random members are built the other way round, by walking the right set.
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

public class PartialInjectionFunctionSet<E extends IExpression<E>, F extends IExpression<F>>
		extends PartialFunctionSet<E, F> {

	public PartialInjectionFunctionSet(final IExpression<ISet<E>> left, final IExpression<ISet<F>> right) {
		super(left, right);
	}

	public PartialInjectionFunctionSet(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public boolean contains(final IExpression<ISet<IMapplet<E, F>>> elt) {
		final boolean result = super.contains(elt);
		if (result && this.isInjection) {
			return true;
		}
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitPartialInjectionFunctionSet(this);
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		final Relation<E, F> result = new Relation<E, F>();
		final Iterator<IExpression<F>> right_iterator = this.right.getMutableValue().getAscendingIterator();
		while (right_iterator.hasNext()) {
			final IExpression<F> f_x = right_iterator.next();
			final IExpression<E> x = this.left.getMutableValue().anyElt();
			// Each right value is used at most once and each left value is paired at most once, so
			// the result is injective; e.g. if the random pick repeats x, that right value is left
			// unmapped.
			if (!result.domContains(x)) {
				result.addValue(x, f_x);
			}
		}
		return result;
	}

	@Override
	protected int getTag() {
		return Formula.PINJ;
	}
}
