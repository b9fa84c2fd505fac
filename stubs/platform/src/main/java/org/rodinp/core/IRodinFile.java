/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * A file of a project. "<component>.xml" is the component as written; "<component>.sc" is its
 * statically checked view, computed from the written files and never stored.
 */
package org.rodinp.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRodinFile extends IRodinElement {

	IElementType<IRodinFile> ELEMENT_TYPE = RodinCore.getElementType("org.rodinp.core.file");

	/** The root element; its type is given by the file's root tag. */
	IInternalElement getRoot() throws RodinDBException;

	/**
	 * Makes the file, in memory, with an empty root of the given type. An existing file is an
	 * error unless force is set, in which case its content is replaced.
	 */
	void create(IInternalElementType<?> rootType, boolean force, IProgressMonitor monitor) throws RodinDBException;

	/** Writes the file to the project folder. */
	void save(IProgressMonitor monitor, boolean force) throws RodinDBException;
}
