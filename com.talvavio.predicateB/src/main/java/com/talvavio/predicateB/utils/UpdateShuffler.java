package com.talvavio.predicateB.utils;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.number.DefaultNumber;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class UpdateShuffler extends AbstractShuffler {

	final BigInteger first;
	BigInteger last;
	BigInteger length; 
	final Map<BigInteger, BigInteger> updates;

	/**
	 * Initializes, but does not randomize.
	 * @param min first value of the deck.
	 * @param max max-th value of the deck.
	 */
	public UpdateShuffler(BigInteger min, BigInteger max) {
		first = min;
		if (min.compareTo(max) >0) {
			last = BigInteger.ONE.negate();
			length = BigInteger.ZERO;
		} else {
			last = max;
			length = last.subtract(first).add(BigInteger.ONE);
		}	
		updates = new HashMap<BigInteger, BigInteger>();
	}

	/**
	 * Tells whether values remain in the deck.
	 * @return true if at least one value remains.
	 */
	public boolean hasNext() {
		if(length.signum()!=0) {
			return true;
		} else {
			return false;
		}
	}
	
	public BigInteger nextBigInt() {
		if (length.signum() == 0) {
			return null;
		}
		final BigInteger index = getRandomIndex();
		BigInteger lastValue = updates.remove(last);
		if (lastValue == null) {
			lastValue = last;
		}
		BigInteger result;
		// Swap last one in deck
		if (index.equals(last)) {
			result = lastValue;
		} else {
			result = updates.put(index, lastValue);
			if (result == null) {
				result = index;
			}
		}
		length = length.subtract(BigInteger.ONE);
		last = last.subtract(BigInteger.ONE);
		return result;
	}
	public IExpression<INumber> next() {
		return new DefaultNumber(nextBigInt());
	}

	private BigInteger getRandomIndex() {
		return first.add(getRandomBigInteger(length));
	}

}
