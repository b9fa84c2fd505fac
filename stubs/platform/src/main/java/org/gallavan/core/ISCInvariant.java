/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCInvariant extends ILabeledElement, ISCPredicateElement {

	IInternalElementType<ISCInvariant> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scInvariant");

	boolean isTheorem() throws RodinDBException;

	/** The invariant as written, in this machine or an abstract one. */
	IRodinElement getSource() throws RodinDBException;
}
