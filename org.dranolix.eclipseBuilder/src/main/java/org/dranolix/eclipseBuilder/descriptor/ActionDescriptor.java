/*
 * Wraps a statically checked action so that its assignment is parsed on demand against the type
 * environment given at construction, which EventDescriptor supplies as the event's environment.
 * Each getOrigin call builds a fresh ActionOrigine for the same action.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IActionDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCAction;
import org.gallavan.core.ast.Assignment;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.RodinDBException;

public class ActionDescriptor implements IActionDescriptor<RodinDBException>{

	private final ISCAction action;
	private final ITypeEnvironment typenv;
	
	public ActionDescriptor(ISCAction action, ITypeEnvironment typenv) {
		this.action = action;
		this.typenv = typenv;
	}
	
	@Override
	public Assignment getAssignment() throws RodinDBException {
		return action.getAssignment(ff, typenv);
	}

	@Override
	public IOrigin getOrigin() {
		return new ActionOrigine(action);
	}

}
