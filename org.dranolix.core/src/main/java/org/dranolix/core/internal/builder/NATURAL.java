/*
 * Represents the natural numbers, or the positive naturals when natural1 is set, as an infinite
 * set for the evaluator. Membership reads an element's rational value, and inclusion is decided by
 * testing each element of a finite set. Cardinality is always refused with InfiniteSetError.
 * Random elements and subsets are drawn from one shared generator, bounded by maxint only when it
 * exceeds minint. Equality, printing and conversion back to a formula depend on natural1 and not
 * on the bounds.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.utils.ExpressionComparator;
import com.talvavio.predicateB.utils.Rational;

import java.math.BigInteger;
import java.util.Random;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;

public class NATURAL extends AInfinitSet {
	/**
	 * Static, so every NATURAL instance draws from one sequence.
	 */
	private static final Random random = new Random();
	
	private final boolean natural1;
	/**
	 * minint and maxint are read only by anyElt, and only to compare them and to bound a draw.
	 */
	private final int minint;
	private final int maxint;

	public NATURAL(int minint, int maxint, boolean natural1) {
		this.natural1 = natural1;
		this.minint = minint;
		this.maxint = maxint;
	}
	
	@Override
	public boolean contains(IExpression<INumber> elt) {
		boolean result = true;
		Rational val = elt.getMutableValue().getValue();
		if (natural1) {
			// Zero is refused for ℕ1 before belongNatural is consulted.
			result = ! val.equals(Rational.ZERO);
		}
		return result && val.belongNatural();
	}
	
	@Override
	public boolean includes(ISet<INumber> s) {
		// An empty set is included without checking finiteness, while a non-empty infinite set
		// cannot be walked and raises InfiniteSetError.
		boolean result = s.isEmpty();
		if (! result) {
			if (!s.isFiniteSet())
				throw new InfiniteSetError(
						"infiniteSet includes NATURAL");
			result = true;
			// After the first failing element, && skips contains for the rest, although the loop
			// still runs to the end.
			for (IExpression<INumber> elt : s)
				result = result && contains(elt);
		}
		return result;
	}
	
	@Override
	public BigInteger card() {
		throw new InfiniteSetError("card of infinite set");
	}

	@Override
	public ISet<INumber> anySubSet() {
		// Makes 0 to 99 draws; the comparator-ordered TreeSet drops duplicates, so the result can
		// be smaller, and it is empty when 0 is drawn.
		int card = random.nextInt(100);
		TreeSet<IExpression<INumber>> elements = 
				new TreeSet<IExpression<INumber>>(new ExpressionComparator());
		for(int i = 0; i < card; i++)
			elements.add(anyElt());
		return new EnumeratedBSet<INumber>(elements);
	}
	
	@Override
	public IExpression<INumber> anyElt() {
		long num;
		if (maxint <= minint) {
			num = Math.abs(random.nextLong());
		} else if (natural1) {
			// With maxint 20 this gives 1 to 19; nextInt needs a bound above 0, so maxint must
			// exceed 1 here.
			num = Math.abs(random.nextInt(maxint-1)+1);
		} else {
			// With maxint 20 this gives 0 to 19; minint is not a lower bound, so minint −5 still
			// yields no negatives.
			num = Math.abs(random.nextInt(maxint));
		}
		Rational r = new Rational(BigInteger.valueOf(num));
		return new DefaultNumber(r);
	}
	
	@Override
	public int compareTo(IExpression<ISet<INumber>> o) {
		int result;
		// Uses identity only: this gives 0, the library's INTEGER singleton gives −1, and anything
		// else, including another NATURAL, gives 1.
		if (o == this) result = 0; else 
			if (o == com.talvavio.predicateB.expression.set.concreteSet.INTEGER.getInstance())
				result = -1;
			else
				result = 1;
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		// The visitor gets the library's shared natural instance rather than this object, whatever
		// natural1 holds.
		visitor.visitNatural(com.talvavio.predicateB.expression.set.concreteSet.NATURAL.naturalInstance);
	}
	@Override
	public boolean equalsB(IExpression<ISet<INumber>> expr) {
		// Equal only to another NATURAL with the same natural1 flag; the bounds are not compared.
		ISet<INumber> mutableValue = expr.getMutableValue();
		if (mutableValue instanceof NATURAL) {
			if ( ((NATURAL)mutableValue).natural1 == natural1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return natural1 ? "\u21151" : "\u2115"; // Unicode Character 'DOUBLE-STRUCK CAPITAL N' (U+2115), then 1 for natural1
	}
	
	@Override
	public Expression toExpression() {
		if (natural1) {
			return AData.ff.makeAtomicExpression(Formula.NATURAL1, null);
		} else {
			return AData.ff.makeAtomicExpression(Formula.NATURAL, null);
		}
	}

	public void toString(StringBuilder builder) {
		builder.append(natural1 ? "\u21151" : "\u2115"); // Unicode Character 'DOUBLE-STRUCK CAPITAL N' (U+2115), then 1 for natural1
	}
}
