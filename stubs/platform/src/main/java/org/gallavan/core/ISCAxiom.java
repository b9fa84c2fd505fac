/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCAxiom extends ILabeledElement, ISCPredicateElement {

	IInternalElementType<ISCAxiom> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scAxiom");

	boolean isTheorem() throws RodinDBException;
}
