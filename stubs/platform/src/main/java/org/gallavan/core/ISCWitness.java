/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;

public interface ISCWitness extends ILabeledElement, ISCPredicateElement {

	IInternalElementType<ISCWitness> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scWitness");
}
