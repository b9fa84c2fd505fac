/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.RodinDBException;

public interface IIdentifierElement extends IInternalElement {

	/** The identifier, null when the element has none. */
	String getIdentifierString() throws RodinDBException;

	void setIdentifierString(String identifier, IProgressMonitor monitor) throws RodinDBException;
}
