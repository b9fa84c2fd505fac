package com.talvavio.predicateB.utils;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.number.DefaultNumber;

/**
 * This class is an iterator which shuffles the integers between a minimum
 * and a maximum value.
 */
public class SimpleShuffler extends AbstractShuffler {

	final int first;
	int length;
	int[] deck;

	/**
	 * Initializes, but does not randomize.
	 * @param min first value of the deck.
	 * @param max max-th value of the deck.
	 */
	public SimpleShuffler(int min, int max) {
		first = min;
		if (min > max) {
			length = 0;
		} else {
			length = max - min + 1;
			assert length > 0;
		}
		deck = new int[length];
		int val = min;
		for (int i = 0; i < length; i++) {
			deck[i] = val++;
		}
	}

	/**
	 * Tells whether values remain in the deck.
	 * @return true if at least one value remains.
	 */
	public boolean hasNext() {
		if(length!=0) {
			return true;
		} else {
			return false;
		}
	}
	public IExpression<INumber> next() {
		if (length == 0) {
			return null;
		}
		final int index = random.nextInt(length);
		final int result = deck[index];
		// Swap last one in deck
		if (index != --length) {
			deck[index] = deck[length];
		}
		return new DefaultNumber(result);
	}


}
