/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCParameter;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class SCParameter extends SCIdentifierElement implements ISCParameter {

	public SCParameter(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCParameter> getElementType() {
		return ELEMENT_TYPE;
	}
}
