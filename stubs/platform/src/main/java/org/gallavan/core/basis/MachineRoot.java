/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.IInvariant;
import org.gallavan.core.IMachineRoot;
import org.gallavan.core.IVariable;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class MachineRoot extends EventBElement implements IMachineRoot {

	public MachineRoot(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IMachineRoot> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String getComponentName() {
		return getElementName();
	}

	@Override
	public IVariable[] getVariables() throws RodinDBException {
		return getChildrenOfType(IVariable.ELEMENT_TYPE);
	}

	@Override
	public IInvariant[] getInvariants() throws RodinDBException {
		return getChildrenOfType(IInvariant.ELEMENT_TYPE);
	}
}
