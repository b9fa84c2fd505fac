package org.dranolix.core.result.commun;

public abstract class EventResult<V extends IEventResultReasonVisitor> extends AResult<V> {

	public void setUnknownModel(String name) {
		this.addError(new UnknownModel<V>(name));
	}

	public void setUnknowEvent() {
	}

	public void setInvalidParameter() {

	}

}
