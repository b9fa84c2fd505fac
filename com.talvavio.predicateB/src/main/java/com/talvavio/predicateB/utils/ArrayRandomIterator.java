package com.talvavio.predicateB.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is an {@link Iterator} which shuffle numbers.
 * <pre>
 *	INumber[] t= new INumber[] {number(0),number(1),number(2),number(3)};
 *	ArrayRandomIterator<INumber> randomShuffle= new ArrayRandomIterator<INumber>(t);
 *	INumber result;
 *	while(randomShuffle.hasNext()){
 *		result= randomShuffle.next();
 *		//uses the result
 *	}
 * </pre>
 */
public class ArrayRandomIterator<E> 
	implements
		Iterator<E>,
		Serializable {

	private static final long serialVersionUID = 3511210408954946747L;
	private int curIndex=0;
	protected E[] elements;

	/**
	 * Create an iterator from the elements contains in the set.
	 * @param s set of elements.
	 */
	public ArrayRandomIterator(E[] s) {
		assert s!= null:"Invalid argument";
		elements=RandomUtils.anyIndex(s.length,s);
		curIndex=0;
	}

	/**
	 * Create an iterator from the elements contains in the Collection.
	  * @param s collection of elements.
	 */
	public ArrayRandomIterator(Collection<E> s) {
		assert s!= null:"Invalid argument";
		elements=RandomUtils.anyIndex(s.size(),(E[]) s.toArray());
		curIndex=0;
	}
	public boolean hasNext() {
		if (curIndex<elements.length){
			return true;
		}
		return false;
	}

	/**
	 * Gets a random value from the iterator.
	 * @return the next element after shuffling
	 */
	public E next() {
		if (curIndex>=elements.length) {
			throw new NoSuchElementException();
		}
		return elements[curIndex++];
	}

	public void remove() {
		assert false;
	}

}
