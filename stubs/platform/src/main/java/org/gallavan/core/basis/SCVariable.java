/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCVariable;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class SCVariable extends SCIdentifierElement implements ISCVariable {

	public SCVariable(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCVariable> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public boolean isConcrete() throws RodinDBException {
		return "true".equals(getAttributeValue("concrete"));
	}
}
