/*
 * Represents the power set of one set expression, s, without building it. Membership is an
 * inclusion test on s, and the cardinality is two to the power of the card of s. Both inner
 * iterators share a base class that copies the elements of s into an array when created. The
 * ascending one walks subsets in a fixed order over a bit array, and the random one draws subset
 * indices from a shuffler. change passes changes of s on to this set's listeners.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.expression.set.concreteSet.BigIntegerBitSet;
import com.talvavio.predicateB.expression.set.concreteSet.BitEnumeratedBSet;
import com.talvavio.predicateB.expression.set.concreteSet.EmptySet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.UpdateShuffler;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import org.gallavan.core.ast.Expression;

public class Pow<E extends IExpression<E>> extends ABSet<ISet<E>> {
	private final IExpression<ISet<E>> s;

	protected class AscendingPowIterator extends AbstractPOWIterator {
		/**
		 * bits[i] marks elts[i] as chosen; nE is the next index to switch on, and fE is the lowest
		 * chosen index, which ends the walk when it reaches last.
		 */
		private final boolean[] bits;
		private final BitEnumeratedBSet<E> nextElt;
		private boolean first = true;
		private final int last;
		private int nE, fE = -1;

		public AscendingPowIterator() {
			super();
			this.bits = new boolean[this.elts.length];
			this.last = this.elts.length - 1;
			this.nE = 0;
			// Every call after the first returns this same object as a view over bits, so each
			// later next call changes what an earlier result holds.
			this.nextElt = new BitEnumeratedBSet<E>(this.elts, this.bits);
		}

		@Override
		public boolean hasNext() {
			// The walk ends after the subset holding only the last element. With no elements, fE
			// and last are both -1, so only the empty set is produced.
			if ((!this.first) && this.fE == this.last)
				return false;

			return true;
		}

		@Override
		public IExpression<ISet<E>> next() {
			if (this.first) {
				this.first = false;
				return EmptySet.getInstance();
			}

			// When the last element is chosen, drop it, then find the highest other chosen index
			// i, drop that and choose i+1 instead. For a, b, c the order is {}, {a}, {a,b},
			// {a,b,c}, {a,c}, {b}, {b,c}, {c}. The scan relies on another chosen index existing,
			// so next must only be called while hasNext is true.
			if (this.bits[this.last]) {
				this.bits[this.last] = false;

				int i;
				for (i = this.last; i >= 0; i--) {
					if (EvalPredMonitor.isCanceled())
						throw new InterruptError();
					if (this.bits[i])
						break;
				}
				this.bits[i] = false;
				if (this.fE == i)
					this.fE = i + 1;
				assert i < this.last;
				this.bits[i + 1] = true;
				this.nE = i + 2;
				if (this.fE == i)
					this.fE = i + 1;
			} else {
				// Otherwise the subset grows by choosing index nE.
				this.bits[this.nE] = true;
				if (this.nE == 0)
					this.fE = 0;
				this.nE++;
			}
			return this.nextElt;
		}
	}

	protected class RandomPOWIterator extends AbstractPOWIterator implements Iterator<IExpression<ISet<E>>> {

		UpdateShuffler shuffler;

		protected RandomPOWIterator() {
			super();
			// Subset indices run from 0 to card minus one, and each one becomes a new
			// BigIntegerBitSet over elts.
			this.shuffler = new UpdateShuffler(BigInteger.ZERO, Pow.this.card().subtract(BigInteger.ONE));
		}

		@Override
		public boolean hasNext() {
			return this.shuffler.hasNext();
		}

		@Override
		public IExpression<ISet<E>> next() {
			final BigInteger nE = this.shuffler.nextBigInt();
			return new BigIntegerBitSet<E>(this.elts, nE);
		}
	}

	public abstract class AbstractPOWIterator implements Iterator<IExpression<ISet<E>>> {
		protected final IExpression<E>[] elts;

		@SuppressWarnings("unchecked")
		protected AbstractPOWIterator() {
			final ArrayList<IExpression<E>> tmp = new ArrayList<>();
			// A cancel request checked after each element aborts the copy with InterruptError.
			for (final IExpression<E> expression : Pow.this.s.getMutableValue()) {
				tmp.add(expression.getImmutableValue());
				if (EvalPredMonitor.isCanceled())
					throw new InterruptError();
			}

			IExpression<E>[] res = new IExpression[tmp.size()];
			res = tmp.toArray(res);
			this.elts = res;

		}

		/**
		 * The remove method is not supported by {@link Iterator} of the POW expression.
		 *
		 * @throws UnsupportedOperationException
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException("The remove method is not supported");
		}
	}

	public Pow(final IExpression<ISet<E>> s) {
		this.s = s;
		s.addDataListener(this);
	}

	public Pow(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.s = (IExpression<ISet<E>>) reader.readObject();
		this.s.addDataListener(this);
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.s);
	}

	@Override
	public BigInteger card() {
		// The card of s is narrowed to int for the exponent; an s with 3 elements gives 8.
		return BigInteger.valueOf(2).pow(this.s.getMutableValue().card().intValue());
	}

	@Override
	public ISet<ISet<E>> anySubSet() {
		throw new UnsupportedOperationException("The anySubSet method is not supported by POW class");
	}

	@Override
	public IExpression<ISet<E>> anyElt() {
		throw new UnsupportedOperationException("The anyElt method is not supported by POW class");
	}

	@Override
	public boolean contains(final IExpression<ISet<E>> elt) {
		return this.s.getMutableValue().includes(elt.getMutableValue());
	}

	@Override
	public ISet<ISet<E>> getMutableValue() {
		return this;
	}

	@Override
	public boolean isConstant() {
		return this.s.isConstant();
	}

	@Override
	public Iterator<IExpression<ISet<E>>> iterator() {
		return new AscendingPowIterator();
	}

	@Override
	public boolean isEmpty() {
		// A power set always holds the empty set, so it is never empty.
		return false;
	}

	@Override
	public boolean isFiniteSet() {
		return this.s.isFiniteSet();
	}

	@Override
	public boolean isClosed() {
		return this.s.isClosed();
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitPow(this);
	}

	@Override
	public void change() {
		// Passes a change of s on to this set's own listeners.
		this.fireChange();
	}

	@Override
	public Iterator<IExpression<ISet<E>>> getAscendingIterator() {
		return new AscendingPowIterator();
	}

	@Override
	public Iterator<IExpression<ISet<E>>> getRandomIterator() {
		return new RandomPOWIterator();
	}

	@Override
	public Expression toExpression() {
		return this.ff.makeUnaryExpression(Expression.POW, this.s.toExpression(), null);
	}
}
