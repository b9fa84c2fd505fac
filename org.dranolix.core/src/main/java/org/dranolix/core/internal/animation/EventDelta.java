/*
 * Immutable holder of one flag saying whether an event needs checking.
 */
package org.dranolix.core.internal.animation;

public class EventDelta {

	private final boolean needCheck;

	public EventDelta(final boolean needCheck) {
		this.needCheck = needCheck;
	}

	public boolean needCheck() {
		return needCheck;
	}

}
