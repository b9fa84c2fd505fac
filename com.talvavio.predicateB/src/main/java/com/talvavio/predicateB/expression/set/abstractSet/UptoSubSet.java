/*
 * Represents a subset of the integer range minValue to maxValue whose members are chosen by the
 * bits of ind, where bit k stands for the number minValue + k. Membership is answered straight
 * from the bit mask without building anything. createSet walks the whole range and collects the
 * selected numbers into an EnumeratedBSet. toExpression builds a set extension from this set's own
 * iteration. Visiting and serialization are not supported and throw UnsupportedOperationException.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import org.gallavan.core.ast.Expression;

public class UptoSubSet extends ADeferredSet<INumber> implements ISet<INumber> {
		private final BigInteger minValue;
		private final BigInteger maxValue;
		/**
		 * Bit mask over the range: bit k set means minValue + k is a member. Bits past maxValue -
		 * minValue are never consulted, because the private contains rejects out-of-range numbers
		 * first.
		 */
		private final BigInteger ind;
		
		public UptoSubSet(BigInteger minValue,BigInteger maxValue, BigInteger ind) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.ind = ind;
		}

		@Override
		public boolean contains(IExpression<INumber> elt) {
			Rational value = elt.getMutableValue().getValue();
			// Only integer values can be members, so a value such as 5/2 is rejected before its
			// numerator is looked at. For an integer value the numerator is used as the number
			// itself.
			if (value.belongInteger() == false) {
				return false;
			}
			BigInteger num = value.numerator();
			return contains(num);
		}

		private boolean contains(BigInteger num) {
			// Both bound checks run before the bit test, so the offset below is never negative and
			// no bit above the range is read.
			if (num.compareTo(minValue) < 0) {
				return false;
			}
			if (num.compareTo(this.maxValue) > 0) {
				return false;
			}
			// position du bit correspondant à num, relative à minValue
			BigInteger v = num.add(minValue.negate()); 

			// Example: with minValue 3, maxValue 7 and ind 20 (bits 2 and 4 set), num 5 gives
			// offset 2 and returns true, while num 4 gives offset 1 and returns false.
			return this.ind.testBit(v.intValue());
		}

		@Override
		public Expression toExpression() {
			Collection<Expression> expressions = new ArrayList<>();
			for (IExpression<INumber> e : this) {
				expressions.add(e.toExpression());
			}
			return ff.makeSetExtension(expressions, null);
		}

		@Override
		public <V extends IDataVisitor> void accept(V visitor) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void writeFields(IPredicateBWriter writer) throws IOException {
			throw new UnsupportedOperationException();
		}


		@Override
		protected ISet<INumber> createSet() {
			// Tests every integer from minValue to maxValue inclusive, so the cost follows the
			// width of the range and not the number of members. With the example above this yields
			// {5, 7}. If minValue is greater than maxValue, the result is an empty EnumeratedBSet.
			BigInteger curr = minValue;
			Collection<IExpression<INumber>> collection = new ArrayList<IExpression<INumber>>();
			while ( curr.compareTo(this.maxValue) <= 0) {
				if (contains(curr)) {
					collection.add(new DefaultNumber(curr));
				}
				curr = curr.add(BigInteger.ONE);
			}
			return new EnumeratedBSet<INumber>(collection);
		}
		

		/**
		 * The bounds and mask are final and are set only in the constructor, so the set is
		 * reported as closed, constant and finite.
		 */
		@Override
		public boolean isClosed() {
			return true;
		}

		@Override
		public boolean isConstant() {			
			return true;
		}

		@Override
		public boolean isFiniteSet() {
			return true;
		}
	}
