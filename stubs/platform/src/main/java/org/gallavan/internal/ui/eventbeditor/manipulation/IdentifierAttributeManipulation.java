/*
 * Stand-in for the modelling platform's editor, written from its callers in this project.
 * The identifier of an element (free text); by default the element's name.
 */
package org.gallavan.internal.ui.eventbeditor.manipulation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.gallavan.core.IIdentifierElement;
import org.gallavan.core.basis.EventBElement;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class IdentifierAttributeManipulation implements IAttributeManipulation {

	@Override
	public String[] getPossibleValues(IRodinElement element, IProgressMonitor monitor) {
		return null;
	}

	@Override
	public String getValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		return ((IIdentifierElement) element).getIdentifierString();
	}

	@Override
	public boolean hasValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		return getValue(element, monitor) != null;
	}

	@Override
	public void removeAttribute(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		EventBElement e = (EventBElement) element;
		e.removeAttribute(e.identifierAttribute(), monitor);
	}

	@Override
	public void setDefaultValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		setValue(element, element.getElementName(), monitor);
	}

	@Override
	public void setValue(IRodinElement element, String value, IProgressMonitor monitor) throws RodinDBException {
		((IIdentifierElement) element).setIdentifierString(value, monitor);
	}
}
