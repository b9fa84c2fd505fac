/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 */
package org.rodinp.core.basis;

import java.io.File;

import org.rodinp.core.IElementType;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.IRodinProject;

public class RodinProject extends RodinElement implements IRodinProject {

	RodinProject(String name, RodinDB db) {
		super(name, db);
	}

	@Override
	public IElementType<IRodinProject> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public boolean exists() {
		// Any folder suffices here; the platform needs a workspace project.
		return getLocation().isDirectory();
	}

	public File getLocation() {
		return RodinDB.getDefault().folder(getElementName());
	}

	@Override
	public IRodinFile getRodinFile(String fileName) {
		return new RodinFile(fileName, this);
	}
}
