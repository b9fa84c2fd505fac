/*
 * Wraps a checked identifier element, used here for carrier sets and constants, and exposes its
 * typed free identifier and its name. The identifier is requested from the element through ff on
 * every call, and the origin is a DataOrigine on the same element.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCIdentifierElement;
import org.gallavan.core.ast.FreeIdentifier;
import org.rodinp.core.RodinDBException;

public class DataDescriptor implements IDataDescriptor<RodinDBException> {

	private final ISCIdentifierElement element;
	
	public DataDescriptor(ISCIdentifierElement element) {
		this.element = element;
	}
	
	@Override
	public FreeIdentifier getIdentifier() throws RodinDBException {
		return element.getIdentifier(ff);
	}

	@Override
	public String getName() throws RodinDBException {
		return element.getIdentifierString();
	}

	@Override
	public IOrigin getOrigin() {
		return new DataOrigine(element);
	}

}
