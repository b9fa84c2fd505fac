/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * An extends clause of a checked context, named after the abstract context.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCContextRoot;
import org.gallavan.core.ISCExtendsContext;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;
import org.rodinp.core.basis.RodinFile;

public class SCExtendsContext extends EventBElement implements ISCExtendsContext {

	public SCExtendsContext(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCExtendsContext> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public ISCContextRoot getAbstractSCContext() throws RodinDBException {
		return (ISCContextRoot) getRodinProject().getRodinFile(getElementName() + RodinFile.CHECKED).getRoot();
	}
}
