/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;

public interface ISCConstant extends ISCIdentifierElement {

	IInternalElementType<ISCConstant> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scConstant");
}
