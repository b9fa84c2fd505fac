/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCVariable extends ISCIdentifierElement {

	IInternalElementType<ISCVariable> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scVariable");

	/** False for an abstract variable that the machine drops. */
	boolean isConcrete() throws RodinDBException;
}
