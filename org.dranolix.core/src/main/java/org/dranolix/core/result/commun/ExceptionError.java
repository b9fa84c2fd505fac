package org.dranolix.core.result.commun;

public class ExceptionError<VV extends IBuilderResultVisitor> implements IVisitable<VV>{

	private final Throwable e;
	
	public ExceptionError(Throwable e) {
	this.e = e;
	}

	public <W extends VV> void accept(W v) {
		v.visitExceptionError(this);
	}

	public Throwable getError() {
		return e;
	}

}
