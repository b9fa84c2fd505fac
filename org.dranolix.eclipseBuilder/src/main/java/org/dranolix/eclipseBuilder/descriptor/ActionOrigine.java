/*
 * Describes an action by printing its assignment text. The assignment can only be typed with the
 * enclosing event's environment, which is built on top of the machine's environment, so the code
 * walks from action to event to machine root before parsing.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCAction;
import org.gallavan.core.ISCEvent;
import org.gallavan.core.ISCMachineRoot;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class ActionOrigine implements IOrigin {

	private ISCAction action;
	
	public ActionOrigine(ISCAction action) {
		this.action = action;
	}
	
	@Override
	public String getDescription() {	
		IRodinElement parent = action.getParent();
		if (parent instanceof ISCEvent) {
			ISCEvent evt = (ISCEvent) parent;
			parent = evt.getParent();
			if (parent instanceof ISCMachineRoot) {
				ISCMachineRoot scm = (ISCMachineRoot) parent;
				try {
					return action.getAssignment(IDescriptor.ff, evt.getTypeEnvironment(scm.getTypeEnvironment(IDescriptor.ff), IDescriptor.ff)).toString();
				} catch (RodinDBException e) {
					return "Internal error when computing origine" + e.getMessage();
				}
			}
		}
		// Any other parent chain, such as an action whose parent is not an event inside a machine
		// root, yields this fixed text.
		return "Internal error when computing origine";	
	}

}
