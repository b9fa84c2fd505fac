/*
 * Gives sets default behaviour built on iteration and membership alone: inclusion, equality,
 * counting, comparison, matching and printing all walk the iterators that subclasses supply.
 * Equality in the B sense is inclusion both ways, so contains is called once per element of each
 * side. Snapshots and filter results are copied element by element into a new EnumeratedBSet
 * ordered by ExpressionComparator. Printing relies on ascending order so that integer sets can be
 * shown as runs.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Abstract set with default implementation
 *
 */
public abstract class ABSet<E extends IExpression<E>> extends AData implements ISet<E>, IDataListener {

	@Override
	public boolean includes(ISet<E> s) {
		// True when every element of s is in this set; the loop stops at the first missing one,
		// and an empty s gives true.
		boolean result = true;
		Iterator<IExpression<E>> iter = s.iterator();
		while (iter.hasNext()) {
			result = contains(iter.next());
			if (!result)
				break;
		}
		return result;
	}

	/**
	 * toString method of an ABSet
	 */
	public String toString() {
		String result;
		// Infinite sets are not enumerated; only a fixed text is produced.
		if (!isFiniteSet())
			result = "Infinite set";
		else {
			StringBuilder buf = new StringBuilder("{");
			boolean first = true;
			Iterator<IExpression<E>> iter = getAscendingIterator();
			while (iter.hasNext()) {
				IExpression<E> e = iter.next();
				// If the first element in ascending order is a number, the whole set is printed by
				// toIntSetString, which receives the iterator already past that element.
				if (first && e.getMutableValue() instanceof INumber) {
					return toIntSetString(iter, e);
				}
				if (!first)
					buf.append(", ");
				else
					first = false;
				buf.append(e);
			}
			buf.append("}");
			result = buf.toString();
		}
		return result;
	}
	/*
	 * Runs of consecutive integers are printed as intervals (a‥b), other values
	 * are enumerated between braces, and the parts are joined with ∪.
	 */
	protected String toIntSetString(Iterator<IExpression<E>> iter, IExpression<E> e) {
		// Needs ascending order and reads only the numerator of each value. maxBound is the last
		// value seen and minBound the start of the current run; interval marks an open run and
		// enumerate an open brace list. Example: 1,2,3,5,7 gives 1‥3 ∪ {5, 7}, and 5,7,8 gives {5}
		// ∪ 7‥8.
		StringBuilder resultBuilder = new StringBuilder();
		BigInteger maxBound =((INumber) e.getMutableValue()).getValue().numerator();
		BigInteger minBound = maxBound;
		boolean interval = false;
		boolean enumerate = false;
		
		while(iter.hasNext()) {
			INumber curValue = (INumber) iter.next().getMutableValue();
			BigInteger cur = curValue.getValue().numerator();
			if(maxBound.add(BigInteger.ONE).equals(cur)) {
				if(interval) {
					maxBound = cur;
				} else {
					interval = true;
					minBound = maxBound;
					maxBound = cur;
					if(enumerate) {
						resultBuilder.append("} ∪ ");
						enumerate = false;
					}
				}
			} else {
				if(interval) {
					printInterval(resultBuilder, minBound, maxBound);
					resultBuilder.append(" ∪ ");
					interval = false;
					minBound = cur;
					maxBound = cur;
				} else {
					if(!enumerate) {
						resultBuilder.append("{" + maxBound);
						enumerate = true;
					} else {
						resultBuilder.append(", " + maxBound);
					}
					maxBound = cur;
				}
			}
		}
		// Closes whichever part is still open with the last value seen.
		if(interval) {
			printInterval(resultBuilder, minBound, maxBound);
		} else {
			if(!enumerate) {
				resultBuilder.append("{" + maxBound);
			} else {
				resultBuilder.append(", " + maxBound);
			}
			resultBuilder.append("}");
		}
		return resultBuilder.toString();
	}
		
	private void printInterval(StringBuilder builder, BigInteger minBound, BigInteger maxBound) {
		// A single value is shown in braces rather than as a one-point interval.
		if(minBound.equals(maxBound)) {
			builder.append("{" + minBound + "}");
		} else {
			builder.append("" + minBound + "\u2025" + maxBound);
		}
	}

	/**
	 * compare method of an ABSet
	 */
	@Override
	public int compareTo(IExpression<ISet<E>> o) {
		if (o == this)
			return 0;
		// Walks both sets in ascending order and lets the first differing pair decide, with the
		// argument's element compared against this set's. If all shared positions match, leftover
		// elements decide: -1 when the argument has more, 1 when this set has more.
		int result = 0;
		Iterator<IExpression<E>> eS = o.getMutableValue().getAscendingIterator();
		Iterator<IExpression<E>> eThis = this.getAscendingIterator();
		while (result == 0 && eS.hasNext() && eThis.hasNext()) {
			// A long comparison can be cancelled through the monitor, which surfaces as
			// InterruptError.
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			result = eS.next().compareTo(eThis.next());
		}
		if (result == 0 && eS.hasNext())
			result = -1;
		if (result == 0 && eThis.hasNext())
			result = 1;

		return result;
	}

	@Override
	public ISet<E> getImmutableValue() {
		ISet<E> result;
		// A constant set serves as its own immutable value; otherwise each element's immutable
		// value is copied into a new set.
		if (this.isConstant())
			result = this;
		else {
			Set<IExpression<E>> elts = new TreeSet<IExpression<E>>(new ExpressionComparator());
			Iterator<IExpression<E>> it = this.iterator();
			while (it.hasNext()) {
				elts.add(it.next().getImmutableValue());
			}

			result = new EnumeratedBSet<E>(elts);
		}
		return result;
	}

	@Override
	public <F extends IMatcher<E>> IExpression<E> anyEltMatch(F m) {
		// Returns the matcher's matched value for the first element, in random order, that
		// matches; null when none does.
		IExpression<E> result = null;
		Iterator<IExpression<E>> it = getRandomIterator();
		while (it.hasNext()) {
			IExpression<E> e = it.next();
			if (m.match(e)) {
				result = m.getMatchedValue();
				break;
			}
		}
		return result;
	}

	@Override
	public BigInteger card() {
		// Counted by walking the whole ascending iterator, so the cost grows with the size.
		BigInteger i = BigInteger.ZERO;

		Iterator<IExpression<E>> iter = getAscendingIterator();
		while (iter.hasNext()) {
			i = i.add(BigInteger.ONE);
			iter.next();
		}
		return i;
	}

	@Override
	public <F extends IMatcher<E>> ISet<E> allElt(F m) {
		// Matching elements are stored as immutable values; with no match the result is an empty
		// set, not null.
		TreeSet<IExpression<E>> tmp = new TreeSet<IExpression<E>>(new ExpressionComparator());
		for (IExpression<E> elt : this) {
			if (m.match(elt))
				tmp.add(elt.getImmutableValue());
		}
		return new EnumeratedBSet<E>(tmp);
	}

	@Override
	public boolean equalsB(IExpression<ISet<E>> expr) {
		// The same object is equal at once; otherwise both sets must include each other.
		if (expr == this) {
			return true;
		} else if (expr.getMutableValue().includes(this) && this.includes(expr.getMutableValue())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ISet<E> getMutableValue() {
		return this;
	}

}
