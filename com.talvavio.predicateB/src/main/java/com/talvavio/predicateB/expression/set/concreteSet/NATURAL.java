/*
 * Models the natural numbers as two shared constants, one with zero and one without, told apart by
 * the natural1 flag. Membership checks that a value is natural and, for the variant without zero,
 * that it is not zero; inclusion walks a finite set element by element. The flag is the only field
 * written out. Reading it back swaps the new object for the matching shared instance, which is
 * what lets equalsB compare by reference. Iteration, allElt and card throw InfiniteSetError.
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
 * Ensemble des entiers naturels.
 */
public class NATURAL implements ISet<INumber> {
	private static final long serialVersionUID = 8013475966550852889L;

	private static final Random random = new Random();

	/**
	 * Shared constant with natural1 false, so contains accepts zero.
	 */
	public static final NATURAL naturalInstance = new NATURAL(false);

	/**
	 * Shared constant with natural1 true, for which contains rejects zero.
	 */
	public static final NATURAL natural1Instane = new NATURAL(true);

	private final boolean natural1;

	private NATURAL(final boolean natural1) {
		this.natural1 = natural1;
	}

	/**
	 * Reads back the flag that writeFields wrote and hands the matching shared instance to the
	 * reader instead of this object.
	 */
	public NATURAL(final IPredicateBReader reader) throws IOException {
		this.natural1 = reader.readBoolean();
		final NATURAL result = this.natural1 ? NATURAL.natural1Instane : NATURAL.naturalInstance;
		reader.replaceByInstance(result);
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeBoolean(this.natural1);
	}

	@Override
	public boolean contains(final IExpression<INumber> elt) {
		// The zero test runs only for the natural1 variant, and then both variants require a
		// natural value: 0 passes for naturalInstance but fails for natural1Instane, and −1 fails
		// for both.
		boolean result = true;
		final Rational val = elt.getMutableValue().getValue();
		if (this.natural1) {
			result = !val.equals(Rational.ZERO);
		}
		result = result && val.belongNatural();
		return result;
	}

	@Override
	public boolean includes(final ISet<INumber> s) {
		// An empty s is included at once and a non-empty infinite s throws; otherwise each element
		// must be contained, so {1, −1} gives false.
		boolean result = s.isEmpty();
		if (!result) {
			if (!s.isFiniteSet()) {
				throw new InfiniteSetError("infiniteSet includes NATURAL");
			}
			result = true;
			for (final IExpression<INumber> e : s) {
				result = result && this.contains(e);
			}
		}
		return result;
	}

	@Override
	public BigInteger card() {
		throw new InfiniteSetError("card of infinite set");
	}

	@Override
	public ISet<INumber> anySubSet() {
		// Target size from 0 to 99; the comparator-ordered TreeSet drops repeated picks, so the
		// result can be smaller.
		final int card = NATURAL.random.nextInt(100);
		final TreeSet<IExpression<INumber>> tmp = new TreeSet<IExpression<INumber>>(new ExpressionComparator());
		for (int i = 0; i < card; i++) {
			tmp.add(this.anyElt());
		}
		return new EnumeratedBSet<INumber>(tmp);
	}

	@Override
	public IExpression<INumber> anyElt() {
		// Takes the absolute value of a random long and wraps it as an integer rational.
		final long num = Math.abs(NATURAL.random.nextLong());
		final Rational r = new Rational(BigInteger.valueOf(num));
		return new DefaultNumber(r);
	}

	@Override
	public <F extends IMatcher<INumber>> IExpression<INumber> anyEltMatch(final F m) {
		// Tries a single random element: it returns the matcher's value when that element matches,
		// otherwise null, even if other naturals would match.
		if (m.match(this.anyElt())) {
			return m.getMatchedValue();
		}
		return null;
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
		// Equal only to itself and less than the shared INTEGER instance; anything else, the other
		// NATURAL instance included, compares as smaller than this.
		int result;
		if (o == this) {
			result = 0;
		} else if (o == INTEGER.getInstance()) {
			result = -1;
		} else {
			result = 1;
		}
		return result;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitNatural(this);
	}

	@Override
	public boolean equalsB(final IExpression<ISet<INumber>> expr) {
		// A reference test, which works because reading always yields one of the two shared
		// instances.
		if (expr.getMutableValue() == this) {
			return true;
		}
		return false;
	}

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
	public Iterator<IExpression<INumber>> iterator() {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public String toString() {
		// The symbol is followed by "1" only for the natural1 variant.
		return "" + '\u2115' + (this.natural1 ? "1" : "");
	}

	@Override
	public Expression toExpression() {
		// The flag selects which atomic formula kind is built.
		if (this.natural1) {
			return AData.ff.makeAtomicExpression(Expression.NATURAL1, null);
		}
		return AData.ff.makeAtomicExpression(Expression.NATURAL, null);
	}

	public void toString(StringBuilder builder) {
		builder.append('\u2115').append(this.natural1 ? "1" : "");
	}

}
