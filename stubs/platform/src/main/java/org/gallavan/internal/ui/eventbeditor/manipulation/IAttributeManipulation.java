/*
 * Stand-in for the modelling platform's editor, written from its callers in this project.
 * How the editor reads and writes one attribute of an element.
 */
package org.gallavan.internal.ui.eventbeditor.manipulation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public interface IAttributeManipulation {

	/** The values to choose from, null when the value is free text. */
	String[] getPossibleValues(IRodinElement element, IProgressMonitor monitor);

	String getValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException;

	boolean hasValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException;

	void removeAttribute(IRodinElement element, IProgressMonitor monitor) throws RodinDBException;

	void setDefaultValue(IRodinElement element, IProgressMonitor monitor) throws RodinDBException;

	void setValue(IRodinElement element, String value, IProgressMonitor monitor) throws RodinDBException;
}
