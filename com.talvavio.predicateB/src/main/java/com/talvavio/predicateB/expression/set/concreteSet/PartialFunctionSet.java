/*
 * Represents the set of partial functions from the left set to the right set, which cannot be
 * listed, so createSet always throws InfiniteSetError. Membership walks a candidate's maplets,
 * checks each pair against both sets and rejects a repeated domain element. As side effects it
 * records the domain, the range and whether any range value repeated, and
 * PartialInjectionFunctionSet reads these right after calling it. Random members are built from
 * the left set's ascending elements, and iteration is handed to PartialRandomIterator.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ABinarySet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import org.gallavan.core.ast.Formula;

public class PartialFunctionSet<E extends IExpression<E>, F extends IExpression<F>>
		extends ABinarySet<E, F, ISet<IMapplet<E, F>>> {

	/**
	 * Set by contains: dom and ran hold the accepted candidate's domain and range, or null after a
	 * rejection, and isInjection turns false once a repeated range value is met.
	 */
	protected transient ISet<E> dom;
	protected transient ISet<F> ran;
	protected transient boolean isInjection;

	public PartialFunctionSet(final IExpression<ISet<E>> left, final IExpression<ISet<F>> right) {
		super(left, right);
	}

	@SuppressWarnings("unchecked")
	public PartialFunctionSet(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	protected ISet<ISet<IMapplet<E, F>>> createSet() {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public boolean contains(final IExpression<ISet<IMapplet<E, F>>> elt) {
		final TreeSet<IExpression<E>> domTmp = new TreeSet<IExpression<E>>(new ExpressionComparator());
		this.dom = null;
		final TreeSet<IExpression<F>> ranTmp = new TreeSet<IExpression<F>>(new ExpressionComparator());
		this.ran = null;
		// Reset on each call so that state from an earlier candidate never leaks into this one.
		this.isInjection = true;

		boolean result = true;
		final ISet<E> leftValue = this.left.getMutableValue();
		for (final IExpression<IMapplet<E, F>> m : elt.getMutableValue()) {
			result = leftValue.contains(m.getMutableValue().getLeft());
			if (result) {
				final ISet<F> rightValue = this.right.getMutableValue();
				result = rightValue.contains(m.getMutableValue().getRight());
			}
			if (result) {
				// a repeated domain element means this is not a function
				result = domTmp.add(m.getMutableValue().getLeft().getImmutableValue());
				// ranTmp.add returns false for a range value already seen; e.g. {1↦a, 2↦a} is
				// still accepted as a function but clears isInjection.
				this.isInjection = ranTmp.add(m.getMutableValue().getRight().getImmutableValue()) && this.isInjection;
			}
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if (!result) {
				break;
			}
		}
		if (result) {
			this.dom = new EnumeratedBSet<E>(domTmp);
			this.ran = new EnumeratedBSet<F>(ranTmp);
		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitPartialFunctionSet(this);
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		final Relation<E, F> result = new Relation<E, F>();
		final Random random = new Random();
		final Iterator<IExpression<E>> iterator = this.left.getMutableValue().getAscendingIterator();
		while (iterator.hasNext()) {
			final IExpression<E> x = iterator.next();
			// Each left element joins the domain with probability one half and is mapped to a
			// random right element, so the empty relation can also be produced.
			if (random.nextBoolean()) {
				final IExpression<F> f_x = this.right.getMutableValue().anyElt();
				result.addValue(x, f_x);
			}
		}
		return result;
	}

	@Override
	public int compareTo(@SuppressWarnings("rawtypes") final IExpression o) {
		// Two instances of the same class with equal left and right compare as 0; every other case
		// falls back to the inherited ordering.
		if (o.getClass().equals(this.getClass())) {
			final ABinarySet o_bset = (ABinarySet) o;
			if ((this.left.compareTo(o_bset.getLeft()) == 0) && (this.right.compareTo(o_bset.getRight()) == 0)) {
				return 0;
			}
		}
		return super.compareTo(o);
	}

	@Override
	public Iterator iterator() {
		return this.getRandomIterator();
	}

	@Override
	public Iterator getRandomIterator() {
		return new PartialRandomIterator(this);
	}

	@Override
	public String toString() {
		return new StringBuilder(this.left.toString()).append(" \u2192 ").append(this.right.toString()).toString();
	}

	@Override
	protected int getTag() {
		return Formula.PFUN;
	}
}
