/*
 * Models the set of all pairs drawn from a left set expression and a right set expression. Size,
 * membership, domain, range and image queries are answered from the two operands' current values,
 * without building any pairs. An inner iterator produces pairs lazily, walking the left set in the
 * outer loop and the right set in the inner loop. Both constructors finish through init, which
 * registers this object as a data listener on both operands so a change in either is passed on
 * through change(). Serialization writes and reads left before right.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.expression.set.concreteSet.EmptySet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Logger;

import org.gallavan.core.ast.Expression;

public class CartesianProduct<E extends IExpression<E>, F extends IExpression<F>>
		extends ABSet<IMapplet<E, F>>
		implements IRelation<E, F> {
	
	private static final char symbol = '\u00D7';
	
	/**
	 * Yields pairs in row order: for left {1,2} and right {a,b} it gives 1↦a, 1↦b, 2↦a, 2↦b.
	 */
	public class CartesianProductIterator implements Iterator<IExpression<IMapplet<E, F>>> {

		private final Iterator<IExpression<E>> domIterator;
		private Iterator<IExpression<F>> rangeIterator;
		private IExpression<E> curDomVal;
		/**
		 * True while a pair remains; it starts false when either side is empty, because then no
		 * pair can exist.
		 */
		private boolean hasNext;
		
		public CartesianProductIterator(Iterator<IExpression<E>> domIt, Iterator<IExpression<F>> ranIt) {
			this.domIterator = domIt;
			if (this.domIterator.hasNext()) {
				this.curDomVal = this.domIterator.next();
				this.hasNext = true;
			} else
				this.hasNext = false;
			this.rangeIterator = ranIt;
			// Both sides need an element, so an empty right set with a non-empty left set still
			// yields nothing.
			this.hasNext = this.hasNext && this.rangeIterator.hasNext();
		}
		
		@Override
		public boolean hasNext() {
			return this.hasNext;
		}

		@Override
		public IExpression<IMapplet<E, F>> next() {
			// Pairs the current left value with the next right value; callers must check hasNext
			// first, since next() does not.
			IMapplet<E, F> result = new Mapplet<E, F>(this.curDomVal, this.rangeIterator.next());
			// When the right side runs out, it moves to the next left value and opens a new
			// iterator over the right operand's current value. Iteration ends once the left side
			// is exhausted too.
			if (! this.rangeIterator.hasNext())
				if (this.domIterator.hasNext()) {
					this.curDomVal = this.domIterator.next();
					this.rangeIterator = CartesianProduct.this.right.getMutableValue().iterator();
				} else
					this.hasNext = false;
			return result;
		}

		@Override
		public void remove() {
			assert false;
		}
		
	}
	
	private static final Logger logger=Logger.getLogger(CartesianProduct.class.getCanonicalName());

	protected static Random random = new Random();

	protected final IExpression<ISet<E>> left;
	protected final IExpression<ISet<F>> right;
	/**
	 * Computed once in init: true only if both operands were constant at that moment.
	 */
	private boolean constant;
	
	/**
	 * Shared by both constructors, so the constant flag and the listener registration are set the
	 * same way however the object was created.
	 */
	private void init() {
		this.constant = this.left.isConstant() && this.right.isConstant();
		this.left.addDataListener(this);
		this.right.addDataListener(this);
	}
	
	public CartesianProduct(IExpression<ISet<E>> l, IExpression<ISet<F>> r) {
		this.left = l;
		this.right = r;
		this.init();
	}
	
	public CartesianProduct(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Reads left before right, the order writeFields uses; changing one order without the
		// other would swap the operands.
		this.left = (IExpression<ISet<E>>) reader.readObject();
		this.right = (IExpression<ISet<F>>) reader.readObject();
		this.init();
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.left);
		writer.writeObject(this.right);
	}

	@Override
	public BigInteger card() {
		// The product of the two cardinalities, e.g. 3 left elements and 4 right elements give 12.
		// BigInteger keeps large products from overflowing.
		return this.left.getMutableValue().card().multiply(this.right.getMutableValue().card());
	}

	@Override
	public ISet<IMapplet<E, F>> anySubSet() {
		// Taking any subset of each side and forming their product gives a subset of this product.
		return new CartesianProduct<E, F>(this.left.getMutableValue().anySubSet(),
				this.right.getMutableValue().anySubSet());
	}

	@Override
	public IExpression<IMapplet<E, F>> anyElt() throws EmptySetException {
		// The throws clause passes on an EmptySetException raised by either side's anyElt.
		return new Mapplet<E, F>(this.left.getMutableValue().anyElt(), this.right.getMutableValue().anyElt());
	}

	@Override
	public ISet<IMapplet<E, F>> getImmutableValue() {
		// A constant product serves as its own snapshot. Otherwise each operand is snapshotted and
		// a new product is built from the snapshots.
		if (this.constant)
			return this;
		return new CartesianProduct<E, F>(this.left.getImmutableValue(), this.right.getImmutableValue());
	}

	@Override
	public boolean isConstant() {
		return this.constant;
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> iterator() {
		return new CartesianProductIterator(this.left.getMutableValue().iterator(), this.right.getMutableValue().iterator());
	}

	@Override
	public ISet<E> getDom() {
		// With an empty right side there are no pairs, so the domain is empty even if the left set
		// is not; getRan mirrors this.
		if (this.right.getMutableValue().isEmpty())
			return EmptySet.getInstance();
		return this.left.getMutableValue();
	}

	@Override
	public ISet<F> getRan() {
		if (this.left.getMutableValue().isEmpty())
			return EmptySet.getInstance();
		return this.right.getMutableValue();
	}

	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		// Every left element relates to the whole right set, so the image is either all of it or
		// empty.
		if (this.left.getMutableValue().contains(x))
			return this.right.getMutableValue();
		return EmptySet.getInstance();
	}

	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		// Stays null until some element of X lies in the left set; one hit is enough, since every
		// hit gives the same right set. The cancellation monitor is still checked for every
		// element.
		ISet<F> result = null;
		for (IExpression<E> x : X.getMutableValue()) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			if (this.left.getMutableValue().contains(x))
				result = this.right.getMutableValue();
		}
		if (result == null)
			result = EmptySet.getInstance();
		return result;
	}

	@Override
	public boolean isEmpty() {
		// The product is empty when either side is empty.
		if ((! this.left.getMutableValue().isEmpty())
				&& (! this.right.getMutableValue().isEmpty()))
			return false;
		return true;
	}

	@Override
	public boolean isFiniteSet() {
		if (this.left.isFiniteSet() && this.right.isFiniteSet())
			return true;
		return false;
	}

	@Override
	public boolean isClosed() {
		if (this.left.isClosed() && this.right.isClosed())
			return true;
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitCartesianProduct(this);
	}

	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		// A pair belongs only if its left part is in the left set and its right part is in the
		// right set.
		IMapplet<E, F> eltC = elt.getMutableValue();
		if (this.left.getMutableValue().contains(eltC.getLeft())
				&& this.right.getMutableValue().contains(eltC.getRight()))
			return true;
		return false;
	}

	public IExpression<ISet<E>> getLeft() {
		return this.left;
	}
	
	public IExpression<ISet<F>> getRight() {
		return this.right;
	}

	@Override
	public void change() {
		// Called as a listener of either operand; passes the notification on to this product's own
		// listeners.
		this.fireChange();
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getAscendingIterator() {
		// The ordered iterators of each side drive the left walk and the first right pass; later
		// right passes come from the plain iterator reopened in next().
		return new CartesianProductIterator(this.left.getMutableValue().getAscendingIterator(), this.right.getMutableValue().getAscendingIterator());
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator() {
		return new CartesianProductIterator(this.left.getMutableValue().getRandomIterator(), this.right.getMutableValue().getRandomIterator());
	}
	
	public String toString() {
		// Renders as left×right, using the multiplication sign held in symbol.
		return new StringBuilder(this.left.toString()).append(CartesianProduct.symbol).append(this.right.toString()).toString();
	}
	
	
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.CPROD,this.left.toExpression(),this.right.toExpression(),null);
	}

}
