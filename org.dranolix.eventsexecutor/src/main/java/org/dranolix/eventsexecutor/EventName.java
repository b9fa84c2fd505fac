/*
 * An event-name element of an executor; its identifier is the event name or pattern.
 */
package org.dranolix.eventsexecutor;

import org.gallavan.core.basis.EventBElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class EventName extends EventBElement implements IEventName {

	public EventName(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IEventName> getElementType() {
		return ELEMENT_TYPE;
	}
}
