/*
 * Shared base for data objects: keeps change listeners behind weak references, so registering
 * never keeps a listener alive, and lets subclasses notify them through fireChange. The listener
 * list is created on first add and dropped once emptied.
 */
package com.talvavio.predicateB.data;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.gallavan.core.ast.FormulaFactory;

public abstract class AData implements IData {

	/**
	 * One factory instance shared by all subclasses, obtained once when the class is initialised.
	 */
	public static final FormulaFactory ff = FormulaFactory.getDefault();

	/********************************************************
	 *               les notifications                      *
	 ********************************************************/
	private transient Collection<WeakReference<IDataListener>> listeners;

	/**
	 * 
	 * notifie le changement de la valeur de l'expression
	 */
	protected void fireChange() {
		if (listeners != null) {
			final Iterator<WeakReference<IDataListener>> it = listeners.iterator();
			while (it.hasNext()) {
				final WeakReference<IDataListener> ref = it.next();
				final IDataListener listener = ref.get();
				if (listener != null) {
					listener.change();
				} else {
					// A cleared reference means the listener was collected; removing it through
					// the iterator avoids a ConcurrentModificationException.
					it.remove();
				}
			}
		}

	}

	@Override
	public void addDataListener(final IDataListener l) {
		assert l != null;
		if (listeners == null) {
			listeners = new LinkedList<WeakReference<IDataListener>>();
		}
		listeners.add(new WeakReference<IDataListener>(l));
	}

	@Override
	public void removeDataListener(final IDataListener l) {
		assert l != null;

		if (listeners != null) {
			final Iterator<WeakReference<IDataListener>> it = listeners.iterator();
			while (it.hasNext()) {
				final WeakReference<IDataListener> ref = it.next();
				final IDataListener listener = ref.get();
				// Compared by identity; every matching entry goes, so one call undoes duplicate
				// adds.
				if ((listener == null) || (listener == l)) {
					it.remove();
				}
			}
			if (listeners.isEmpty()) {
				listeners = null;
			}
		}
	}

}
