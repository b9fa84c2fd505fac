/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.IVariable;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class Variable extends EventBElement implements IVariable {

	public Variable(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IVariable> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String identifierAttribute() {
		return "name";
	}
}
