/*
 * Base for result objects: keeps separate ordered lists of error and warning records, each
 * visitable by V. Success depends on the error list alone; warnings never affect it.
 */
package org.dranolix.core.result.commun;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AResult<V extends IResultVisitor> implements Cloneable {

	private final ArrayList<IVisitable<V>> errors = new ArrayList<>();
	private final ArrayList<IVisitable<V>> warnings = new ArrayList<>();

	/**
	 * Returns the list itself, not a copy, so callers see later additions.
	 */
	public Iterable<IVisitable<V>> getErrors() {
		return errors;
	}

	public Iterable<IVisitable<V>> getWarning() {
		return warnings;
	}

	protected void addError(IVisitable<V> e) {
		errors.add(e);
	}

	protected void addWarning(IVisitable<V> w) {
		warnings.add(w);
	}

	/**
	 * An empty error list means success, however many warnings exist.
	 */
	public boolean isSuccess() {
		if (errors.size() == 0) {
			return true;
		}
		return false;
	}

	public void addAllError(Collection<? extends IVisitable<V>> c) {
		errors.addAll(c);
	}

}
