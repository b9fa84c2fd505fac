/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCWitness;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class SCWitness extends SCPredicateElement implements ISCWitness {

	public SCWitness(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCWitness> getElementType() {
		return ELEMENT_TYPE;
	}
}
