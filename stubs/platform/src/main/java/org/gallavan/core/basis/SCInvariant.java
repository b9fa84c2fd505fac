/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCInvariant;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class SCInvariant extends SCPredicateElement implements ISCInvariant {

	public SCInvariant(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCInvariant> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public IRodinElement getSource() throws RodinDBException {
		return (IRodinElement) element().getUserData(StaticChecker.SOURCE);
	}
}
