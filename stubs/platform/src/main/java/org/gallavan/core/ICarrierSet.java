/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;

public interface ICarrierSet extends IIdentifierElement {

	IInternalElementType<ICarrierSet> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.carrierSet");
}
