/*
 * The root element of a saved-animation file, declared on the platform's internal element types.
 */
package org.dranolix.eclipseBuilder;

import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.basis.InternalElement;

public class DranoLixRoot extends InternalElement implements IDranoLixRoot {

	public DranoLixRoot(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<IDranoLixRoot> getElementType() {
		return ELEMENT_TYPE;
	}
}
