/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * A refines clause of a checked event, named after the abstract event.
 */
package org.gallavan.core.basis;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinCore;

public class SCRefinesEvent extends EventBElement {

	public static final IInternalElementType<SCRefinesEvent> ELEMENT_TYPE =
			RodinCore.getInternalElementType("org.gallavan.core.scRefinesEvent");

	public SCRefinesEvent(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<SCRefinesEvent> getElementType() {
		return ELEMENT_TYPE;
	}
}
