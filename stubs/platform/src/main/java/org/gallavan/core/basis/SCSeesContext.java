/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * A sees clause of a checked machine, named after the seen context.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCContextRoot;
import org.gallavan.core.ISCSeesContext;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;
import org.rodinp.core.basis.RodinFile;

public class SCSeesContext extends EventBElement implements ISCSeesContext {

	public SCSeesContext(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCSeesContext> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public ISCContextRoot getSeenSCContext() throws RodinDBException {
		return (ISCContextRoot) getRodinProject().getRodinFile(getElementName() + RodinFile.CHECKED).getRoot();
	}
}
