/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * A refines clause of a checked machine, named after the abstract machine.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCRefinesMachine;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.basis.RodinFile;

public class SCRefinesMachine extends EventBElement implements ISCRefinesMachine {

	public SCRefinesMachine(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCRefinesMachine> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public IRodinFile getAbstractSCMachine() {
		return getRodinProject().getRodinFile(getElementName() + RodinFile.CHECKED);
	}
}
