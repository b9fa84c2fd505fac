/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.IInvariant;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class Invariant extends EventBElement implements IInvariant {

	public Invariant(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IInvariant> getElementType() {
		return ELEMENT_TYPE;
	}
}
