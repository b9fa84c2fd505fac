/*
 * Builds a description of the form "Axiom <component>:<label>" for an axiom.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.gallavan.core.ISCAxiom;
import org.gallavan.core.ISCContextRoot;
import org.rodinp.core.RodinDBException;

public class AxiomOrigin implements IOrigin {
	private ISCAxiom axiom;
	
	public AxiomOrigin(ISCAxiom axiom) {
		this.axiom = axiom;
	}

	@Override
	public String getDescription() {
		StringBuilder result = new StringBuilder("Axiom ");
		// The axiom's parent is assumed to be a context root; any other parent throws
		// ClassCastException.
		ISCContextRoot contextRoot = (ISCContextRoot) axiom.getParent();
		result.append(contextRoot.getComponentName()+":");
		try {
			result.append(axiom.getLabel());
		} catch (RodinDBException e)  {
			result.append(axiom.toString());
		}
		return result.toString();
	}
}
