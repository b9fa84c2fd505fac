package com.talvavio.predicateB.utils;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;

public abstract class AbstractShuffler implements Iterator<IExpression<INumber>> {

	protected static final Random random = new Random();
	/**
	 * Remove the last element retrieved by the <code>next</code> method.
	 * This method can not be used on this iterator.
	 * @throws UnsupportedOperationException
	 */
	@Override
	final public void remove(){
		throw new UnsupportedOperationException("The remove method is not supported");
	}

	public static BigInteger getRandomBigInteger(BigInteger n) {
	    int numBits = n.bitLength();
	    if (n.signum() <= 0)
	        throw new IllegalArgumentException("n must be positive");
	    if (n.equals(n.and(n.negate())))
	     return new BigInteger(numBits-1, random);
	  BigInteger  val;
	  do {
			val = new BigInteger(numBits, random);
	    } while (val.compareTo(n) >= 0);
	    return val;
	  }
}
