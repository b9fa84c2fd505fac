/*
 * Origin whose description is the component name of a checked context; ContextDescriptor.getOrigin
 * returns a new one on each call.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCContext;

public class ContextOrigine implements IOrigin {
	
	private final ISCContext context;

	public ContextOrigine(ISCContext context) {
		this.context = context;
	}

	@Override
	public String getDescription() {
		return context.getComponentName();
	}

}
