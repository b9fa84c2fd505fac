/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCGuard extends ILabeledElement, ISCPredicateElement {

	IInternalElementType<ISCGuard> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scGuard");

	boolean isTheorem() throws RodinDBException;
}
