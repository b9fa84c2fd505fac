/*
 * Describes a state change caused by events, mapping each component name to the event it ran. Its
 * text is one event name.
 */
package org.dranolix.core.animation;

import java.util.Iterator;
import java.util.Map;

public class EventChange  implements IChangeStateDescriptor {

	private final Map<String, String>	compNameEventNames;
	private final String				baseEvent;
	public EventChange(final Map<String, String> compNameEventNames) {
		this.compNameEventNames = compNameEventNames;
		final Iterator<Map.Entry<String, String>> iterator = compNameEventNames.entrySet().iterator();
		// Uses the first entry in the map's iteration order, which is unspecified for a HashMap.
		// An empty map gives "Unkown event".
		baseEvent = iterator.hasNext()?iterator.next().getValue(): "Unkown event";
	}

	public Map<String,String> getEventNames(){
		return this.compNameEventNames;
	}

	@Override public String toString() {
		return this.baseEvent;
	}
}
