/*
 * Base for constant integer sets that cannot be enumerated. Subclasses supply only anyElt.
 * Iteration, cardinality and allElt raise InfiniteSetError, and isEmpty is always false.
 * anyEltMatch and anySubSet draw values from anyElt instead of listing elements.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

public abstract class AInfinitSet implements ISet<INumber> {

	public void writeFields(final IPredicateBWriter writer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<IExpression<INumber>> getAscendingIterator() {
		// Enumeration is refused with InfiniteSetError rather than being attempted.
		throw new InfiniteSetError("Infinit set");
	}

	@Override
	public Iterator<IExpression<INumber>> getRandomIterator() {
		throw new InfiniteSetError("Infinit set");
	}

	@Override
	public Iterator<IExpression<INumber>> iterator() {
		throw new InfiniteSetError("Infinit set");
	}

	@Override
	public void addDataListener(final IDataListener l) {
	}

	public void removeDataListener(final IDataListener l) {
	}
	
	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public ISet<INumber> getImmutableValue() {
		return this;
	}

	@Override
	public ISet<INumber> getMutableValue() {
		return this;
	}

	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public <F extends IMatcher<INumber>> ISet<INumber> allElt(final F m) {
		throw new InfiniteSetError("Infint set");
	}

	@Override
	public <F extends IMatcher<INumber>> IExpression<INumber> anyEltMatch(final F m) {
		// Only a FreeMatcher is served, by feeding it one element from anyElt and returning what
		// it matched; any other matcher type raises InfiniteSetError.
		if (m instanceof FreeMatcher) {
			m.match(anyElt());
			return m.getMatchedValue();
		}
		throw new InfiniteSetError("Infinit set");
	}

	@Override
	public abstract IExpression<INumber> anyElt();

	@Override
	public BigInteger card() {
		throw new InfiniteSetError("Card of infinit set");
	}
	
	/**
	 * Shared generator for anySubSet; nextInt(100) requests a size from 0 to 99.
	 */
	private static final Random random = new Random();
	@Override
	public ISet<INumber> anySubSet() {
		int card = random.nextInt(100);
		TreeSet<IExpression<INumber>> elements = new TreeSet<>(new ExpressionComparator());
		// Elements go into a TreeSet ordered by ExpressionComparator, so draws it ranks equal
		// collapse and the subset may hold fewer than card elements. For example, draws 5, 3, 5
		// can leave two elements, and card 0 gives an empty set.
		for(int i = 0 ; i < card ; i++) {
			elements.add(anyElt());
		}
		return new EnumeratedBSet(elements);
	}

}
