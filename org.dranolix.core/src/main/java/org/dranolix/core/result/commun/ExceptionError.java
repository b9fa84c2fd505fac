/*
 * Error record wrapping a throwable, created by BuilderResult.addException and dispatched to
 * visitExceptionError.
 */
package org.dranolix.core.result.commun;

public class ExceptionError<VV extends IBuilderResultVisitor> implements IVisitable<VV>{

	private final Throwable error;
	
	public ExceptionError(Throwable error) {
	this.error = error;
	}

	public <W extends VV> void accept(W v) {
		v.visitExceptionError(this);
	}

	public Throwable getError() {
		return error;
	}

}
