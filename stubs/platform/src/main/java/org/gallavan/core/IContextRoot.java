/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface IContextRoot extends IEventBRoot {

	IInternalElementType<IContextRoot> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.context");

	ICarrierSet[] getCarrierSets() throws RodinDBException;

	IConstant[] getConstants() throws RodinDBException;
}
