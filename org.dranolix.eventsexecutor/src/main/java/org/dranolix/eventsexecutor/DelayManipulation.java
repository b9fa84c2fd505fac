package org.dranolix.eventsexecutor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.gallavan.internal.ui.eventbeditor.manipulation.IAttributeManipulation;
import org.gallavan.internal.ui.eventbeditor.manipulation.IdentifierAttributeManipulation;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

/**
 * There is no default value, and setting or removing a value just does
 * nothing; reading is delegated to an identifier attribute manipulation.
 */
public class DelayManipulation implements IAttributeManipulation {

	private final IdentifierAttributeManipulation manipulation = new IdentifierAttributeManipulation();

	@Override
	public String[] getPossibleValues(IRodinElement element, IProgressMonitor monitor) {
		return this.manipulation.getPossibleValues(element, monitor);
	}

	@Override
	public String getValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		return this.manipulation.getValue(element, monitor);
	}

	@Override
	public boolean hasValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		return this.manipulation.hasValue(element, monitor);
	}

	@Override
	public void removeAttribute(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		// Nothing to do
	}

	@Override
	public void setDefaultValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException {
		// Nothing to do
	}

	@Override
	public void setValue(IRodinElement element, String value, IProgressMonitor monitor) throws RodinDBException {
		// Nothing to do		
	}

}
