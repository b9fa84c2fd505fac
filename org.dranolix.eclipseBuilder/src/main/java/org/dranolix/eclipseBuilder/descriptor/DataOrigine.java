/*
 * Describes an identifier element by its identifier string. If the database cannot supply it, the
 * exception's text is returned instead, so getDescription never throws.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCIdentifierElement;
import org.rodinp.core.RodinDBException;

public class DataOrigine implements IOrigin {

	private ISCIdentifierElement element;
	
	public DataOrigine(ISCIdentifierElement element) {
		this.element = element;
	}
	
	@Override
	public String getDescription() {
		try {
			return element.getIdentifierString();
		} catch (RodinDBException e) {
			return e.toString();
		}
	}

}
