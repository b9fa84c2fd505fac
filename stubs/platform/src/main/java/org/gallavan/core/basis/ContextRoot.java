/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ICarrierSet;
import org.gallavan.core.IConstant;
import org.gallavan.core.IContextRoot;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class ContextRoot extends EventBElement implements IContextRoot {

	public ContextRoot(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IContextRoot> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String getComponentName() {
		return getElementName();
	}

	@Override
	public ICarrierSet[] getCarrierSets() throws RodinDBException {
		return getChildrenOfType(ICarrierSet.ELEMENT_TYPE);
	}

	@Override
	public IConstant[] getConstants() throws RodinDBException {
		return getChildrenOfType(IConstant.ELEMENT_TYPE);
	}
}
