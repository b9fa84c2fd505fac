/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * An element stored inside a file: attributes (strings by name) and children of given types.
 */
package org.rodinp.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInternalElement extends IRodinElement {

	@Override
	IInternalElementType<? extends IInternalElement> getElementType();

	IRodinFile getRodinFile();

	/** The children of that type, in file order. */
	<T extends IInternalElement> T[] getChildrenOfType(IInternalElementType<T> type) throws RodinDBException;

	/** A handle on the child of that type and name (it need not exist). */
	<T extends IInternalElement> T getInternalElement(IInternalElementType<T> type, String name);

	/**
	 * Adds a child of that type before nextSibling, or last when nextSibling is null. Names of
	 * unnamed children are their rank among children of their type, so inserting before a
	 * sibling moves the later siblings' names up by one.
	 */
	<T extends IInternalElement> T createChild(IInternalElementType<T> type, IInternalElement nextSibling,
			IProgressMonitor monitor) throws RodinDBException;

	/** The attribute's value, null when the element has no such attribute. */
	String getAttributeValue(String name) throws RodinDBException;

	boolean hasAttribute(String name) throws RodinDBException;

	void setAttributeValue(String name, String value, IProgressMonitor monitor) throws RodinDBException;

	void removeAttribute(String name, IProgressMonitor monitor) throws RodinDBException;
}
