/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.IConstant;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class Constant extends EventBElement implements IConstant {

	public Constant(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IConstant> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String identifierAttribute() {
		return "name";
	}
}
