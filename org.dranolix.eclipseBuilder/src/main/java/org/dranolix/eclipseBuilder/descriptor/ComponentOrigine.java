/*
 * Origin whose description is only the component name of the given checked machine root.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCMachineRoot;

public class ComponentOrigine implements IOrigin {

	private final ISCMachineRoot component;

	
	public ComponentOrigine(ISCMachineRoot model) {
		component = model;
	}
	
	@Override
	public String getDescription() {
		return component.getComponentName();
	}

}
