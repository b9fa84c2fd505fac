/*
 * Base for records tied to an event: keeps only the event's name, read once at construction, not
 * the event itself.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.result.commun.IVisitable;

public abstract class AbstractReason<V> implements IVisitable<V> {

	final String eventName;

	public String getEventName() {
		return eventName;
	}

	/**
	 * A null event throws NullPointerException here.
	 */
	public AbstractReason(IAnimationEvent event) {
		eventName = event.getName();
	}

}
