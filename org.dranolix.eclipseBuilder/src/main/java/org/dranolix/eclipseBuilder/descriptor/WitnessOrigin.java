/*
 * Describes a checked witness as "witness" followed by its label.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCWitness;
import org.rodinp.core.RodinDBException;

public class WitnessOrigin implements  IOrigin {

	private ISCWitness w;

	public WitnessOrigin(ISCWitness w) {
		this.w = w;
	}

	@Override
	public String getDescription() {
		StringBuilder builder = new StringBuilder("witness ");
		try {
			builder.append(this.w.getLabel());
		} catch (RodinDBException e) {
			// On a database failure a fixed placeholder replaces the label and the stack trace is
			// printed, so no exception escapes.
			builder.append(" unkown");
			e.printStackTrace();
		}
		return builder.toString();
	}

}
