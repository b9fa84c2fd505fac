/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCConstant;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class SCConstant extends SCIdentifierElement implements ISCConstant {

	public SCConstant(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCConstant> getElementType() {
		return ELEMENT_TYPE;
	}
}
