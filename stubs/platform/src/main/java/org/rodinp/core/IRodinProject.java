/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * A project: a folder holding one file per component.
 */
package org.rodinp.core;

public interface IRodinProject extends IRodinElement {

	IElementType<IRodinProject> ELEMENT_TYPE = RodinCore.getElementType("org.rodinp.core.project");

	/** A handle on the file of that name in the project folder (it need not exist). */
	IRodinFile getRodinFile(String fileName);
}
