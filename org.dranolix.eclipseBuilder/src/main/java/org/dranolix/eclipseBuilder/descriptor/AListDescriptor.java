/*
 * Adapts an array of raw elements into an Iterable of descriptors, converting each element only
 * when next() reaches it. Subclasses supply convert and may override setNext to skip elements. The
 * iterator asks setNext for the first index after -1 and stops once the index reaches the array
 * length.
 */
package org.dranolix.eclipseBuilder.descriptor;

import java.util.Iterator;

import org.dranolix.core.descriptor.IDescriptor;

public abstract class AListDescriptor<E extends IDescriptor, F> implements
		Iterable<E> {
	protected final F[] array;

	private class ArrayIterator implements Iterator<E> {

		protected int cur;

		private ArrayIterator() {
			// Starting from -1 lets an overriding setNext skip unwanted elements before the first
			// one, not only between them.
			cur = setNext(-1);
		}

		@Override
		public boolean hasNext() {
			if (cur < array.length) {
				return true;
			}
			return false;
		}

		@Override
		public E next() {
			E result = null;
			try {
				// A failure in convert prints its stack trace and next returns null for that
				// element, but the index still advances.
				result = convert(array[cur]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cur = setNext(cur);
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	};

	public AListDescriptor(F[] array) {
		this.array = array;
	}

	/**
	 * Overrides must return array.length or more when no element is left, because hasNext compares
	 * against it.
	 */
	protected int setNext(int cur) {
		return cur + 1;
	}

	@Override
	public Iterator<E> iterator() {
		return new ArrayIterator();
	}

	abstract protected E convert(F element) throws Exception;
}
