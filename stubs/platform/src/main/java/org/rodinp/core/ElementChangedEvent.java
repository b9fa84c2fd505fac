/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * Tells listeners of a change; its delta starts at the database.
 */
package org.rodinp.core;

import java.util.EventObject;

public class ElementChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ElementChangedEvent(IRodinElementDelta delta) {
		super(delta);
	}

	public IRodinElementDelta getDelta() {
		return (IRodinElementDelta) getSource();
	}
}
