/*
 * Describes an event as "Event " followed by its label. If the label cannot be read, " unknow" is
 * appended instead and the stack trace is printed, so a string is always returned.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCEvent;
import org.rodinp.core.RodinDBException;

public class EventOrigin implements IOrigin {
	private ISCEvent event;
	
	public EventOrigin(ISCEvent event) {
		this.event = event;
	}

	@Override
	public String getDescription() {
		StringBuilder result = new StringBuilder("Event ");
		try {
			result.append(event.getLabel());
		} catch (RodinDBException e) {
			result.append(" unknow");
			e.printStackTrace();
		}
		return result.toString();
	}
}
