/*
 * Describes one checked variable by reading its name and identifier from the wrapped element on
 * each call, and reports its origin through a VariableOrigin built over the same element.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCIdentifierElement;
import org.gallavan.core.ast.FreeIdentifier;
import org.rodinp.core.RodinDBException;

public class VariableDescriptor
		implements
			IDataDescriptor<RodinDBException> {
	private final ISCIdentifierElement v;

	public VariableDescriptor(ISCIdentifierElement v) {
		this.v = v;
	}

	@Override
	public String getName() throws RodinDBException {
		return this.v.getIdentifierString();
	}

	@Override
	public FreeIdentifier getIdentifier() throws RodinDBException {
		return this.v.getIdentifier(VariableDescriptor.ff);
	}

	@Override
	public IOrigin getOrigin() {
		// A new origin is created per call.
		return new VariableOrigin(v);
	}
}
