/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ICarrierSet;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class CarrierSet extends EventBElement implements ICarrierSet {

	public CarrierSet(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ICarrierSet> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String identifierAttribute() {
		return "name";
	}
}
