/*
 * Error holding the per-chain EventDeltasResult list given to its constructor; accept
 * double-dispatches to visitUnexecutableError, and getResults returns that same list, so changes
 * made through either reference show in the other.
 */
package org.dranolix.core.result.execution;

import java.util.ArrayList;
import java.util.List;

import org.dranolix.core.result.commun.IVisitable;

public class UnexecutableError<T extends IUnexecutableErrorVisitor> implements
		IVisitable<T> {

	private final ArrayList<EventDeltasResult<T>> result;

	public UnexecutableError(final ArrayList<EventDeltasResult<T>> results) {
		this.result = results;
	}

	@Override
	public <W extends T> void accept(final W v) {
		v.visitUnexecutableError(this);
	}

	public List<EventDeltasResult<T>> getResults() {
		return result;
	}
}
