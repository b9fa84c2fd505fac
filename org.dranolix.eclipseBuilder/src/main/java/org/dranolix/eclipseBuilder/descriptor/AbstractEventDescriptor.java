/*
 * Immutable holder that pairs an abstract event's name with its origin.
 * EventDescriptor.getAbstraction builds one from each abstract event's label, and it reads nothing
 * from the database itself.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IAbstractEventDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.rodinp.core.RodinDBException;

public class AbstractEventDescriptor implements IAbstractEventDescriptor<RodinDBException>  {

	private final String name;
	private final IOrigin origin;
	
	public AbstractEventDescriptor(String name, IOrigin origin) {
		this.name = name;
		this.origin = origin;
	}
	

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IOrigin getOrigin() {
		return origin;
	}

}
