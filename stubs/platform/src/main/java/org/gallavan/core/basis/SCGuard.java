/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCGuard;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class SCGuard extends SCPredicateElement implements ISCGuard {

	public SCGuard(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCGuard> getElementType() {
		return ELEMENT_TYPE;
	}
}
