/*
 * Contract for set expressions: membership, inclusion, BigInteger cardinality, picking elements,
 * selecting by a matcher, and ordered or random iteration. It also extends Iterable over its
 * elements.
 */
package com.talvavio.predicateB.expression.base;

import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.matcher.IMatcher;

import java.math.BigInteger;
import java.util.Iterator;

public interface ISet<E extends IExpression<E>> extends IExpression<ISet<E>>, Iterable<IExpression<E>> {
	boolean contains(IExpression<E> expr);

	boolean includes(ISet<E> closure);

	BigInteger card();

	ISet<E> anySubSet();

	/**
	 * Callers must handle the checked EmptySetException this method declares.
	 */
	IExpression<E> anyElt() throws EmptySetException;

	<F extends IMatcher<E>> IExpression<E> anyEltMatch(F match);

	<F extends IMatcher<E>> ISet<E> allElt(F match);

	boolean isEmpty();

	Iterator<IExpression<E>> getAscendingIterator();

	Iterator<IExpression<E>> getRandomIterator();
}
