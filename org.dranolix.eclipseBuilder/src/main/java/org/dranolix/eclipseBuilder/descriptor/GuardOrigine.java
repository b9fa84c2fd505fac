/*
 * Origin for a guard; the constructor keeps nothing, so every instance describes itself with the
 * same constant text.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCGuard;

public class GuardOrigine implements IOrigin {

	public GuardOrigine(ISCGuard guard) {}

	@Override
	public String getDescription() {
		return "Not yet implemented";
	}

}
