/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCAxiom;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class SCAxiom extends SCPredicateElement implements ISCAxiom {

	public SCAxiom(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCAxiom> getElementType() {
		return ELEMENT_TYPE;
	}
}
