/*
 * Holds a finite set of element expressions, kept sorted and free of duplicates by
 * ExpressionComparator, and answers membership, cardinality, iteration and random picks from that
 * sorted set. Elements arrive through the constructors or the reader, and writeFields writes them
 * back out in ascending order. All random choices draw on one Random shared by every instance. The
 * set reports itself as constant, finite and closed, and returns itself as its own mutable value.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;
import com.talvavio.predicateB.utils.RandomUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class EnumeratedBSet<E extends IExpression<E>> extends ABSet<E> {

	/**
	 * Yields every element once, in random order, by a partial Fisher–Yates shuffle over an array
	 * snapshot taken at construction, so elements added later are not seen.
	 */
	private class RandomIterator implements Iterator<IExpression<E>> {

		private IExpression<E>[] eltsArr;
		/**
		 * Counts the elements not yet returned, which always occupy eltsArr[0..c-1].
		 */
		private int c;

		@SuppressWarnings("unchecked")
		public RandomIterator() {
			this.eltsArr = new IExpression[elts.size()];
			this.eltsArr = elts.toArray(this.eltsArr);
			this.c = eltsArr.length;
		}

		@Override
		public boolean hasNext() {
			if (this.c != 0) {
				return true;
			}
			return false;
		}

		@Override
		public IExpression<E> next() {
			int ind = EnumeratedBSet.randomGen.nextInt(this.c);
			IExpression<E> result = this.eltsArr[ind];
			// Moves the last live element into the hole before c shrinks; e.g. with [a,b,c] and
			// ind 0, a is returned, the array becomes [c,b,c] and c drops to 2.
			this.eltsArr[ind] = this.eltsArr[this.c - 1];
			this.c--;
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private static final Random randomGen = new Random();
	/**
	 * Membership and duplicates follow the comparator, so elements comparing as 0 collapse into
	 * one.
	 */
	protected TreeSet<IExpression<E>> elts = new TreeSet<IExpression<E>>(new ExpressionComparator());

	@SuppressWarnings("unchecked")
	public EnumeratedBSet(final IExpression<E>[] els) {
		for (final IExpression<E> e : els) {
			this.elts.add(e);
		}
	}

	@SuppressWarnings("unchecked")
	public EnumeratedBSet(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Reads the layout that writeFields produces, a count followed by that many objects; any
		// repeats in the stream are dropped by the TreeSet.
		final int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			this.elts.add((IExpression<E>) reader.readObject());
		}
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeInt(this.elts.size());
		for (final IExpression<E> e : this.elts) {
			writer.writeObject(e);
		}
	}

	public EnumeratedBSet(final Set<IExpression<E>> elements) {
		elts.addAll(elements);
	}

	public EnumeratedBSet(final Collection<IExpression<E>> elements) {
		this.elts.addAll(elements);
	}

	/**
	 * Adopts the given TreeSet itself rather than a copy, so later changes to it show in this set;
	 * null yields an empty set.
	 */
	public EnumeratedBSet(final TreeSet<IExpression<E>> s1) {
		super();
		if (s1 == null) {
			this.elts = new TreeSet<IExpression<E>>(new ExpressionComparator());
		} else {
			this.elts = s1;
		}
	}

	@Override
	public IExpression<E> anyElt() throws EmptySetException {
		// An empty set throws EmptySetException, and a single element is returned without calling
		// RandomUtils.
		switch (this.elts.size()) {
		case 0:
			throw new EmptySetException();
		case 1:
			return this.elts.first();
		default:
			return RandomUtils.any(this.elts);
		}
	}

	@Override
	public ISet<E> anySubSet() {
		// Picks a size from 0 to the cardinality inclusive, e.g. 0 to 3 for three elements, so
		// both the empty set and the whole set are possible sizes.
		final int randomLimit = EnumeratedBSet.randomGen.nextInt(this.card().intValue() + 1);
		final Object[] subSet = RandomUtils.anyIndex(randomLimit, this.elts);
		return new EnumeratedBSet<E>((Collection) Arrays.asList(subSet));
	}

	@Override
	public boolean contains(final IExpression<E> e) {
		return this.elts.contains(e);
	}

	@Override
	public BigInteger card() {
		return BigInteger.valueOf(this.elts.size());
	}

	@Override
	public ISet<E> getMutableValue() {
		return this;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public <F extends IMatcher<E>> IExpression<E> anyEltMatch(final F m) {
		IExpression<E> result = null;
		// Visits elements in random order and keeps the immutable value of the last match seen, or
		// null when nothing matches.
		for (final Iterator<IExpression<E>> it = this.getRandomIterator(); it.hasNext();) {
			final IExpression<E> e = it.next();
			if (m.match(e)) {
				result = e.getImmutableValue();
			}
		}
		return result;
	}

	@Override
	public boolean isEmpty() {
		if (this.elts.size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitEnumeratedBSet(this);
	}

	@Override
	public void change() {
		this.fireChange();
	}

	@Override
	public Iterator<IExpression<E>> getAscendingIterator() {
		return this.elts.iterator();
	}

	@Override
	public Iterator<IExpression<E>> iterator() {
		return this.elts.iterator();
	}

	@Override
	public Iterator<IExpression<E>> getRandomIterator() {
		return new RandomIterator();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expression toExpression() {
		final Collection<Expression> expressions = new ArrayList<Expression>();
		for (final IExpression<?> e : this.elts) {
			expressions.add(e.toExpression());
		}
		// Elements are converted in ascending comparator order and wrapped in one set-extension
		// expression built by ff.
		return ff.makeSetExtension(expressions, null);
	}
}
