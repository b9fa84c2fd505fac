/*
 * Describes an invariant by its label. A database failure is caught and a fixed fallback is
 * returned, so getDescription never throws.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCInvariant;
import org.rodinp.core.RodinDBException;

public class InvariantOrigin implements IOrigin {
	private ISCInvariant inv;
	
	public InvariantOrigin(ISCInvariant inv) {
		this.inv = inv;
	}

	@Override
	public String getDescription() {
		try {
			return inv.getLabel();
		} catch (RodinDBException e) {
			return "";
		}
	}
}
