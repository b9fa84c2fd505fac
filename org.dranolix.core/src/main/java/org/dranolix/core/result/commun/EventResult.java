/*
 * Adds three error setters to AResult. Each call appends a new record, so calling one twice gives
 * two errors; only the unknown model record carries data, its name.
 */
package org.dranolix.core.result.commun;

public abstract class EventResult<V extends IEventResultReasonVisitor> extends AResult<V> {

	public void setUnknownModel(String name) {
		this.addError(new UnknownModel<V>(name));
	}

	public void setUnknowEvent() {
		this.addError(new UnknownEvent<V>());
	}

	public void setInvalidParameter() {
		this.addError(new InvalidParameter<V>());
	}

}
