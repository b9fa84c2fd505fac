/*
 * Builds a readable "Variable <name>" description of a checked identifier element.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCIdentifierElement;
import org.rodinp.core.RodinDBException;

public class VariableOrigin implements IOrigin {
	private ISCIdentifierElement v;

	public VariableOrigin(ISCIdentifierElement v) {
		this.v = v;
	}

	@Override
	public String getDescription() {
		StringBuilder result = new StringBuilder("Variable ");
		try {
			result.append(this.v.getIdentifierString());
		} catch (RodinDBException e) {
			// A database failure gives "Variable unknown" after printing the stack trace, so the
			// method never throws.
			result.append("unknown");
			e.printStackTrace();
		}
		return result.toString();
	}

}
