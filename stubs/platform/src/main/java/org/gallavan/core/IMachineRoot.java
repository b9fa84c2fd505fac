/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface IMachineRoot extends IEventBRoot {

	IInternalElementType<IMachineRoot> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.machine");

	/** The variables in the order written. */
	IVariable[] getVariables() throws RodinDBException;

	IInvariant[] getInvariants() throws RodinDBException;
}
