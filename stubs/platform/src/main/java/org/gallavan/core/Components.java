/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * For the host: the checked root of a component by name.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElement;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinDBException;

public final class Components {

	private Components() {
	}

	/** The checked machine of that name in the project. */
	public static ISCMachineRoot getSCMachineRoot(IRodinProject project, String name) throws RodinDBException {
		IInternalElement root = getSCRoot(project, name);
		if (!(root instanceof ISCMachineRoot))
			throw new RodinDBException(name + " is not a machine");
		return (ISCMachineRoot) root;
	}

	/** The checked context of that name in the project. */
	public static ISCContextRoot getSCContextRoot(IRodinProject project, String name) throws RodinDBException {
		IInternalElement root = getSCRoot(project, name);
		if (!(root instanceof ISCContextRoot))
			throw new RodinDBException(name + " is not a context");
		return (ISCContextRoot) root;
	}

	private static IInternalElement getSCRoot(IRodinProject project, String name) throws RodinDBException {
		return project.getRodinFile(name + ".sc").getRoot();
	}
}
