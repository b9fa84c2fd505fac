/*
 * Base for finite sets that hold a fixed array of candidate elements and let a subclass decide,
 * through isInSet(i), which array positions belong to the set. Iteration, membership, emptiness
 * and conversion to a set extension all scan the array in index order and skip positions where
 * isInSet is false. The order seen is therefore the array order, not any ordering of the values.
 * Serialization writes the element count and then each element. Subclasses append their own
 * selection data after this, and their reader constructors must consume it in the same order.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.gallavan.core.ast.Expression;

public abstract  class ABitEnumeratedBSet<E extends IExpression<E>> extends ABSet<E>{
	private IExpression<E> []elts;

	/**
	 * Looks one selected element ahead, so hasNext is known before next is called. nextValIndex
	 * starts at -1 so that the first scan begins at index 0.
	 */
	protected class AscendingBitEnumeratedBSetIterator implements Iterator<IExpression<E>> {
		protected int nextValIndex = -1;
		protected boolean hasNext;
		public AscendingBitEnumeratedBSetIterator() {
			setNext();
		}
		
		private void setNext() {
			// Example: with 4 elements and isInSet true only for indices 1 and 3, the constructor
			// stops at 1. next returns elts[1] and advances to 3, then next returns elts[3] and
			// sets hasNext to false.
			int i = nextValIndex + 1;
			while (i < elts.length && isInSet(i) == false) {
				i++;
			}
			if (i < elts.length) {
				hasNext = true;
				nextValIndex = i;
			} else {
				hasNext = false;
			}
		} 

		@Override
		public boolean hasNext() {
			return hasNext;
		}

		@Override
		public IExpression<E> next() {
			// Takes the element found by the previous look-ahead, then looks ahead again before
			// returning it.
			IExpression<E> result = elts[nextValIndex]; 
			setNext();
			return result;
		}

		@Override
		public void remove() {
			assert false;
			
		}
		
	}

	public ABitEnumeratedBSet(IExpression<E>[] elts) {
		this.elts = elts;
	}

	/**
	 * Reads the count and then that many objects, the same order writeFields uses.
	 */
	public ABitEnumeratedBSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		int elt_size = reader.readInt(); 
		this.elts = new IExpression[elt_size];
		for (int i = 0 ; i < this.elts.length ; i ++) {
			this.elts[i] =(IExpression<E>)  reader.readObject();
		}
		
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeInt(this.elts.length);
		for (int i = 0 ; i < this.elts.length ; i ++) { 
			writer.writeObject(this.elts[i]);
		}
	}

   
	@Override
	public boolean contains(IExpression<E> elt) {
		// Compares with equalsB rather than equals and skips unselected positions. Cancellation is
		// checked at every index, so a long scan can stop with InterruptError.
		for (int i = 0 ; i < this.elts.length ; i++) {
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if (isInSet(i) == true) {
				if ( elts[i].equalsB(elt)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Neither a subset nor an element is picked by this class; both this method and anyElt throw
	 * InfiniteSetError.
	 */
	@Override
	public ISet<E> anySubSet() {
		throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public IExpression<E> anyElt() {
		   throw new InfiniteSetError("ensemble infini");
	}

	@Override
	public boolean isEmpty() {
		// True when no position passes isInSet, which includes an element array of length zero.
		int i = 0;
		while (i < this.elts.length && isInSet(i) == false ) {
			i++;
		}
		if (i >= this.elts.length) {
			return  true;
		}
		return false;
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public boolean isFiniteSet() {
	   return true;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	/**
	 * No cached state is kept here, so change only calls fireChange.
	 */
	@Override
	public void change() {
		fireChange();	
	}

	@Override
	public Iterator<IExpression<E>> iterator() {
		return  new AscendingBitEnumeratedBSetIterator(); 
	}

	@Override
	public Iterator<IExpression<E>> getAscendingIterator() {
		return new AscendingBitEnumeratedBSetIterator(); 
	}

	/**
	 * Returns the same ascending index-order iterator; no shuffling is done.
	 */
	@Override 
	public Iterator<IExpression<E>> getRandomIterator() {
		return iterator();
	}

	protected abstract boolean isInSet(int i);

	/**
	 * Converts only the selected elements, in array order, and passes them to ff.makeSetExtension.
	 */
	@Override
	public Expression toExpression() {

		Collection<Expression> expressions = new ArrayList<>();
		for (int i = 0 ; i < this.elts.length ; i++) {
			if (isInSet(i) == true) {
				expressions.add(this.elts[i].toExpression());
			}
		}
		return ff.makeSetExtension(expressions, null);
	}


}
