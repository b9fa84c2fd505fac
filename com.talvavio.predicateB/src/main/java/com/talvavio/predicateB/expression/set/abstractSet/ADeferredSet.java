/*
 * Delays building the actual content of a set until it is first queried, then forwards every query
 * to it. Subclasses say how to build it in createSet; each forwarding method first calls initSet,
 * which builds and caches it. A change notice drops the cached set and passes the notice on, so
 * the next query rebuilds it.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.matcher.IMatcher;

import java.util.Iterator;

/**
 * 
 * Abstract set that deferred the set creation to the first call.
 * <p>
 * If the set may be big and not all elements are always used,
 * this abstract class can help.
 *
 */
public abstract class ADeferredSet<E extends IExpression<E>> extends ABSet<E> {

	/** Concrete subclasses must implement this methode */
	protected abstract ISet<E> createSet();

	/**
	 * Transient, so it is not written out and is rebuilt on first use after reading back.
	 */
	private transient ISet<E> set;

	protected final void initSet() {
		// Built at most once per change; this set also registers as listener of the built set.
		if (set == null) {
			set = createSet();
			set.addDataListener(this);
		}
	}

	@Override
	public <F extends IMatcher<E>> ISet<E> allElt(F m) {
		initSet();
		ISet<E> result = null;
		if (set != null)
			result = set.allElt(m);
		return result;
	}

	@Override
	public IExpression<E> anyElt() throws EmptySetException {
		initSet();
		IExpression<E> result = null;
		if (set != null)
			result = set.anyElt();
		return result;
	}

	@Override
	public ISet<E> anySubSet() {
		initSet();
		ISet<E> result = null;
		if (set != null)
			result = set.anySubSet();
		return result;
	}

	@Override
	public boolean contains(IExpression<E> elt) {
		initSet();
		return set.contains(elt);
	}

	@Override
	public Iterator<IExpression<E>> iterator() {
		initSet();
		Iterator<IExpression<E>> result = null;
		if (set != null)
			result = set.iterator();
		return result;
	}

	@Override
	public Iterator<IExpression<E>> getAscendingIterator() {
		initSet();
		Iterator<IExpression<E>> result = null;
		if (set != null)
			result = set.getAscendingIterator();
		return result;
	}

	@Override
	public Iterator<IExpression<E>> getRandomIterator() {
		initSet();
		Iterator<IExpression<E>> result = null;
		if (set != null)
			result = set.getRandomIterator();
		return result;
	}

	@Override
	public ISet<E> getMutableValue() {
		return this;
	}

	@Override
	public boolean isEmpty() {
		initSet();
		return set.isEmpty();
	}

	@Override
	public void change() {
		// Cleared before firing, so listeners that query this set during the notice get a freshly
		// built set.
		set = null;
		fireChange();
	}

}
