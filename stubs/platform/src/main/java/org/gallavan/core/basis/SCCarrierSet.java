/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCCarrierSet;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class SCCarrierSet extends SCIdentifierElement implements ISCCarrierSet {

	public SCCarrierSet(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCCarrierSet> getElementType() {
		return ELEMENT_TYPE;
	}
}
