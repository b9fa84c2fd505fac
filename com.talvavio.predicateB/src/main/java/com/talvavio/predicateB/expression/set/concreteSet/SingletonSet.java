/*
 * Holds a set with exactly one element. Membership tests that element with equalsB, all three
 * iterators yield it once through SingletonIterator, and serialization writes and reads just that
 * element. The set is never empty and always finite, while whether it is constant or closed
 * follows the element.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

import org.gallavan.core.ast.Expression;

public class SingletonSet<E extends IExpression<E>> extends ABSet<E> {

	/**
	 * Yields its element once: hasNext is true until the first next call and false from then on.
	 */
	public static class SingletonIterator<F extends IExpression<F>> implements Iterator<IExpression<F>> {
		private final IExpression<F> elt;

		public SingletonIterator(IExpression<F> elt) {
			super();
			this.elt = elt;
		}

		private boolean first = true;

		@Override
		public boolean hasNext() {
			return first;

		}

		@Override
		public IExpression<F> next() {
			first = false;
			return elt;

		}

		@Override
		public void remove() {
			// Removal is not supported; with assertions enabled the call fails, otherwise it does
			// nothing.
			assert false;
		}

	}

	private static final Random random = new Random();
	private IExpression<E> elt;

	/**
	 * check here tests data structure coherence
	 */
	public SingletonSet(IExpression<E> elt) {
		super();
		assert elt != null;
		this.elt = elt;
	}

	public SingletonSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		// Reads back the single element that writeFields writes, so both sides must keep the same
		// form.
		this.elt = (IExpression) reader.readObject();

	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(elt);
	}

	@Override
	public boolean contains(IExpression<E> elt_to_test) {
		return elt.equalsB(elt_to_test);
	}

	@Override
	public ISet<E> anySubSet() {
		// Returns the empty set or the set itself, each with chance one half; these are the only
		// two subsets of a singleton.
		if (random.nextBoolean()) {
			return EmptySet.getInstance();

		}
		return this;
	}

	@Override
	public IExpression<E> anyElt() {
		return elt;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isConstant() {
		return elt.isConstant();
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public boolean isClosed() {
		return elt.isClosed();
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		// singleton sets are not visited
	}

	@Override
	public Iterator<IExpression<E>> iterator() {
		return new SingletonIterator<E>(elt);
	}

	@Override
	public void change() {
		fireChange();

	}

	@Override
	public Iterator<IExpression<E>> getAscendingIterator() {
		return new SingletonIterator<E>(elt);
	}

	@Override
	public Iterator<IExpression<E>> getRandomIterator() {
		return new SingletonIterator<E>(elt);
	}

	@Override
	public Expression toExpression() {
		// Builds a set-extension expression whose one member is the element's own expression, made
		// through ff.
		return ff.makeSetExtension(new Expression[] { elt.toExpression() }, null);
	}
}
