/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * The database: a set of projects, each one a folder.
 */
package org.rodinp.core;

public interface IRodinDB extends IRodinElement {

	IElementType<IRodinDB> ELEMENT_TYPE = RodinCore.getElementType("org.rodinp.core.database");

	/** A handle on the project of that name (see RodinCore.openProject). */
	IRodinProject getRodinProject(String name);
}
