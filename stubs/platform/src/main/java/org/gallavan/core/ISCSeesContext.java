/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCSeesContext extends IInternalElement {

	IInternalElementType<ISCSeesContext> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scSeesContext");

	ISCContextRoot getSeenSCContext() throws RodinDBException;
}
