/*
 * Error record wrapping a throwable for event state results; accept passes it to
 * visitInternalError. Inside this package the simple name shadows java.lang.InternalError.
 */
package org.dranolix.core.result.commun;

import org.dranolix.core.result.state.IEventStateResultVisitor;

public class InternalError<V extends IEventStateResultVisitor> implements IVisitable<V> {

	private final Throwable error;

	public InternalError(Throwable error) {
		this.error = error;
	}

	@Override
	public <W extends V> void accept(W visitor) {
		visitor.visitInternalError(this);
	}

	public Throwable getError() {
		return error;
	}

}
