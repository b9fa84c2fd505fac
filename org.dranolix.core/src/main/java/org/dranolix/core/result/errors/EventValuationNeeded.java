/*
 * Reason record that an event needs a valuation, holding only the event's name; accept calls
 * visitValuationNeeded.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.internal.element.IAnimationEvent;

public class EventValuationNeeded<V extends IEventValuationNeededVisitor> extends AbstractReason<V> {

	public EventValuationNeeded(IAnimationEvent event) {
		super(event);
	}

	@Override
	public <W extends V> void accept(W v) {
		v.visitValuationNeeded(this);
	}

}
