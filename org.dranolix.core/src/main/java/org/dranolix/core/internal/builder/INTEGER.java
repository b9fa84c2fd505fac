/*
 * Models the builder's integer set ℤ as an infinite set whose membership only asks whether a
 * number's value is an integer, whatever minint and maxint say. The two bounds matter only when
 * drawing an arbitrary element. The set also converts to the library's INTEGER for visitors and to
 * an atomic formula expression.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.utils.Rational;

import java.math.BigInteger;
import java.util.Random;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;

public class INTEGER extends AInfinitSet {
	private static final Random random = new Random();
	
	private final int minint;
	private final int maxint;

	public INTEGER(int minint, int maxint) {
		this.minint = minint;
		this.maxint = maxint;
	}
		
	@Override
	public boolean contains(IExpression<INumber> elt) {
		return elt.getMutableValue().getValue().belongInteger();
	}

	@Override
	public boolean includes(ISet<INumber> s) {
		return true;
	}

	@Override
	public IExpression<INumber> anyElt() {
		long num;
		// An empty or one-point range falls back to any long; otherwise, e.g. minint -5 and maxint
		// 20 gives -5 + nextInt(25), so -5 to 19, with maxint excluded.
		if (maxint <= minint) {
			num = random.nextLong();
		} else {
			num = minint + random.nextInt(maxint-minint);
		}
		Rational r = new Rational(BigInteger.valueOf(num), BigInteger.ONE);
		return new DefaultNumber(r);
	}
	
	@Override
	public int compareTo(IExpression<ISet<INumber>> o) {
		// Only another INTEGER compares as equal; any other set throws InfiniteSetError.
		if (o instanceof INTEGER) {
			return 0;
		} else {
			throw new InfiniteSetError("Infinit set");
		}
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		// Visitors receive the library's shared INTEGER instance, not this object.
		visitor.visitINTEGER((com.talvavio.predicateB.expression.set.concreteSet.INTEGER) 
				com.talvavio.predicateB.expression.set.concreteSet.INTEGER.getInstance());
	}

	@Override
	public boolean equalsB(IExpression<ISet<INumber>> expr) {
		// Only the class of the expression's value is checked, so two INTEGERs with different
		// bounds are equal.
		if (expr.getMutableValue() instanceof INTEGER) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public Expression toExpression() {
		return AData.ff.makeAtomicExpression(Formula.INTEGER, null);
	}

	public void toString(StringBuilder builder) {
		builder.append('\u2124'); // Unicode Character 'DOUBLE-STRUCK CAPITAL Z' (U+2124)
	}

}
