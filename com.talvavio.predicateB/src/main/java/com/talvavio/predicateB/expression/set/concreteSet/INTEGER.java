/*
 * Represents the infinite set of all integers as one shared constant. Membership and inclusion
 * test each number's rational value, and random picks give 64-bit integers. Iteration, matching
 * and allElt throw InfiniteSetError. Equality is tested by reference, so both deserialization and
 * comparison rely on the single shared instance.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

/**
 * Ensemble des entiers relatifs.
 */
public class INTEGER implements ISet<INumber> {
	private static final long serialVersionUID = -8722590286168875528L;
	private static final Random random = new Random();

	/**
	 * The private constructor is used only here, and the reader constructor hands this object
	 * back, which is why equalsB can compare by reference.
	 */
	private static final IExpression<ISet<INumber>> instance = new INTEGER();

	private INTEGER() {
	}

	/**
	 * Reads no fields, matching writeFields, which writes none, and hands the shared instance to
	 * the reader in place of the new object.
	 */
	public INTEGER(final IPredicateBReader reader) throws IOException {
		reader.replaceByInstance(instance);
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
	}

	@Override
	public boolean contains(final IExpression<INumber> elt) {
		// Membership depends only on the element's current rational value being an integer, so 1.5
		// is rejected.
		return elt.getMutableValue().getValue().belongInteger();
	}

	@Override
	public boolean includes(final ISet<INumber> s) {
		// Starts true, so an empty or an infinite s is accepted without any check; a finite s is
		// included only if each element is an integer, so {1, 1.5} gives false.
		boolean result = true;
		if (s.isFiniteSet()) {
			for (final IExpression<INumber> e : s) {
				result = result && this.contains(e);
			}
		}
		return result;
	}

	@Override
	public BigInteger card() {
		assert false;
		return BigInteger.ONE.negate();
	}

	@Override
	public ISet<INumber> anySubSet() {
		// Picks a target size from 0 to 99; the comparator-ordered TreeSet drops repeated picks,
		// so the subset can end up smaller than that.
		final int card = random.nextInt(100);
		final TreeSet<IExpression<INumber>> tmp = new TreeSet<IExpression<INumber>>(new ExpressionComparator());
		for (int i = 0; i < card; i++) {
			tmp.add(this.anyElt());
		}
		return new EnumeratedBSet<INumber>(tmp);
	}

	@Override
	public IExpression<INumber> anyElt() {
		// Any 64-bit value, negative ones included, as a rational with denominator one.
		final long num = random.nextLong();
		final Rational r = new Rational(BigInteger.valueOf(num), BigInteger.ONE);
		return new DefaultNumber(r);
	}

	@Override
	public <F extends IMatcher<INumber>> IExpression<INumber> anyEltMatch(final F m) {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public <F extends IMatcher<INumber>> ISet<INumber> allElt(final F m) {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public ISet<INumber> getImmutableValue() {
		return this;
	}

	@Override
	public ISet<INumber> getMutableValue() {
		return this;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public int compareTo(final IExpression<ISet<INumber>> o) {
		// Only another INTEGER is comparable, and it counts as equal; any other set throws.
		if (o instanceof INTEGER) {
			return 0;
		}
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public Iterator<IExpression<INumber>> iterator() {
		throw new InfiniteSetError("ensemble infini");
	}

	public static IExpression<ISet<INumber>> getInstance() {
		return instance;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitINTEGER(this);
	}

	@Override
	public boolean equalsB(final IExpression<ISet<INumber>> expr) {
		// True only when the other expression's mutable value is this very instance.
		if (expr.getMutableValue() == this) {
			return true;
		}
		return false;
	}

	/**
	 * Nothing to register, since the set is constant and never reports a change.
	 */
	@Override
	public void addDataListener(final IDataListener l) {
	}

	@Override
	public void removeDataListener(final IDataListener l) {
	}

	@Override
	public Iterator<IExpression<INumber>> getAscendingIterator() {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public Iterator<IExpression<INumber>> getRandomIterator() {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public Expression toExpression() {
		return AData.ff.makeAtomicExpression(Expression.INTEGER, null);
	}

	public void toString(StringBuilder builder) {
		// Appends a single symbol character with no separators.
		builder.append('\u2124');
	}

}
