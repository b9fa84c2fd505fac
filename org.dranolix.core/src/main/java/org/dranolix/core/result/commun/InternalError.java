package org.dranolix.core.result.commun;

import org.dranolix.core.result.state.IEventStateResultVisitor;

public class InternalError<V extends IEventStateResultVisitor> implements IVisitable<V> {

	private final Throwable e;

	public InternalError(Throwable e) {
		this.e = e;
	}

	@Override
	public <W extends V> void accept(W visitor) {
		visitor.visitInternalError(this);
	}

	public Throwable getError() {
		return e;
	}

}
