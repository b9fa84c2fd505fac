/*
 * Presents a set of integers as a set of enumerated values: every element read out of the wrapped
 * set becomes an EnumValue named by the prefix followed by its number. Size, membership,
 * inclusion, ordering, equality and visiting are delegated to the wrapped numbers, so these ignore
 * the prefix. Operations that yield a subset wrap their result in a new EnumSet with the same
 * prefix, so the naming survives narrowing.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.expression.set.upto.Upto;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dranolix.core.animation.EnumValue;
import org.gallavan.core.ast.Expression;

public class EnumSet extends AData implements ISet<INumber> {

	/**
	 * Underlying integer set; every query except element production goes straight to it.
	 */
	private final ISet<INumber> elements;

	/**
	 * Prepended to each element's number to build that element's name.
	 */
	private final String pref;

	/**
	 * Adapts an iterator over the wrapped numbers, building a fresh EnumValue on each call to
	 * next, so two walks never hand out the same element object.
	 */
	public class EnumSetIterator implements Iterator<IExpression<INumber>> {

		private final Iterator<IExpression<INumber>> it;

		public EnumSetIterator(final Iterator<IExpression<INumber>> it) {
			this.it = it;
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public IExpression<INumber> next() {
			final Rational value = it.next().getMutableValue().getValue();
			return new EnumValue(value, pref + value);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Builds the inclusive interval from min to max; for example 1, 3 and "d" give three elements,
	 * one per number 1, 2 and 3.
	 */
	public EnumSet(final int min, final int max, final String pref) {
		this(new Upto(new DefaultNumber(min), new DefaultNumber(max)), pref);
	}

	private EnumSet(final ISet<INumber> allElt, final String pref) {
		elements = allElt;
		this.pref = pref;
	}

	@Override
	public int compareTo(IExpression<ISet<INumber>> o) {
		return elements.compareTo(o);
	}

	@Override
	public boolean equalsB(IExpression<ISet<INumber>> expr) {
		return elements.equalsB(expr);
	}

	/**
	 * The set is its own value, so the mutable and immutable views are both this same object.
	 */
	@Override
	public ISet<INumber> getImmutableValue() {
		return this;
	}

	@Override
	public ISet<INumber> getMutableValue() {
		return this;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public Expression toExpression() {
		// For an interval only the bounds are named: min 1, max 3 and prefix "d" give the range d1
		// .. d3 of free identifiers, without listing any members.
		if (elements instanceof IUpto) {
			BigInteger min = ((IUpto) elements).getMinValue();
			BigInteger max = ((IUpto) elements).getMaxValue();
			return ff.makeBinaryExpression(Expression.UPTO,
					ff.makeFreeIdentifier(pref + min, null),
					ff.makeFreeIdentifier(pref + max, null), null);
		}
		// Any other set is written out member by member, each taken through the iterator so it
		// carries its prefixed name.
		final Collection<Expression> expressions = new ArrayList<>();
		for (final IExpression<INumber> e : this) {
			expressions.add(e.toExpression());
		}
		return ff.makeSetExtension(expressions, null);
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		elements.accept(visitor);
	}

	public void writeFields(IPredicateBWriter writer) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public <F extends IMatcher<INumber>> ISet<INumber> allElt(F m) {
		return new EnumSet(elements.allElt(m), pref);
	}

	@Override
	public IExpression<INumber> anyElt() throws EmptySetException {
		final Rational value = elements.anyElt().getMutableValue().getValue();
		return new EnumValue(value, pref + value);
	}

	@Override
	public <F extends IMatcher<INumber>> IExpression<INumber> anyEltMatch(F m) {
		// The wrapped set chooses the number; the matcher is then run on the named value that is
		// returned, not on the raw number.
		final Rational value = elements.anyEltMatch(m).getMutableValue()
				.getValue();
		EnumValue e = new EnumValue(value, pref + value);
		m.match(e);
		return e;
	}

	@Override
	public ISet<INumber> anySubSet() {
		return new EnumSet(elements.anySubSet(), pref);
	}

	@Override
	public BigInteger card() {
		// Counts the wrapped numbers; naming adds or removes nothing.
		return elements.card();
	}

	@Override
	public boolean contains(IExpression<INumber> elt) {
		return elements.contains(elt);
	}

	@Override
	public Iterator<IExpression<INumber>> getAscendingIterator() {
		return new EnumSetIterator(elements.getAscendingIterator());
	}

	@Override
	public Iterator<IExpression<INumber>> getRandomIterator() {
		return new EnumSetIterator(elements.getRandomIterator());
	}

	@Override
	public boolean includes(ISet<INumber> s) {
		return elements.includes(s);
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public Iterator<IExpression<INumber>> iterator() {
		return new EnumSetIterator(elements.iterator());
	}

}
