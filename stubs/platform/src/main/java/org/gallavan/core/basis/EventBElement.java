/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * Base of the model's elements and of the plug-ins' ones: an identifier (attribute "identifier"
 * unless the class says otherwise) and a label (attribute "label").
 */
package org.gallavan.core.basis;

import org.eclipse.core.runtime.IProgressMonitor;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;
import org.rodinp.core.basis.InternalElement;

public abstract class EventBElement extends InternalElement {

	protected EventBElement(String name, IRodinElement parent) {
		super(name, parent);
	}

	/** The attribute that holds the element's identifier. */
	public String identifierAttribute() {
		return "identifier";
	}

	public String getIdentifierString() throws RodinDBException {
		return getAttributeValue(identifierAttribute());
	}

	public void setIdentifierString(String identifier, IProgressMonitor monitor) throws RodinDBException {
		setAttributeValue(identifierAttribute(), identifier, monitor);
	}

	public String getLabel() throws RodinDBException {
		return getAttributeValue("label");
	}
}
