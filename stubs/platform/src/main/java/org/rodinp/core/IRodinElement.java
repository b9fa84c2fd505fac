/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * A handle: two handles of the same kind and path are equal, however they were obtained.
 */
package org.rodinp.core;

public interface IRodinElement {

	IElementType<? extends IRodinElement> getElementType();

	/**
	 * The element's own name: the project name, the file name, a component name for a root,
	 * otherwise the name the database gave the element.
	 */
	String getElementName();

	/** The enclosing element, null for the database. */
	IRodinElement getParent();

	/** Whether the element is there now (a handle may name an element that does not exist). */
	boolean exists();

	/** The nearest enclosing element of that type, this element included, or null. */
	<T extends IRodinElement> T getAncestor(IElementType<T> ancestorType);

	IRodinProject getRodinProject();
}
