/*
 * The executor element of a machine, declared on the platform's internal element types: its
 * identifier names the executor and its event-name children give the events it fires.
 */
package org.dranolix.eventsexecutor;

import org.gallavan.core.basis.EventBElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class EventExecutor extends EventBElement implements IEventExecutor {

	public EventExecutor(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IEventExecutor> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public IEventName[] getEventNames() throws RodinDBException {
		return getChildrenOfType(IEventName.ELEMENT_TYPE);
	}
}
