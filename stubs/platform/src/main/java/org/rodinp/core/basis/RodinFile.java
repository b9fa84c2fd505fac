/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 */
package org.rodinp.core.basis;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.rodinp.core.IElementType;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinDBException;
import org.w3c.dom.Document;

public class RodinFile extends RodinElement implements IRodinFile {

	/** A component as written, and its checked view. */
	public static final String SOURCE = ".xml", CHECKED = ".sc";

	RodinFile(String name, RodinProject project) {
		super(name, project);
	}

	@Override
	public IElementType<IRodinFile> getElementType() {
		return ELEMENT_TYPE;
	}

	public boolean isChecked() {
		return getElementName().endsWith(CHECKED);
	}

	/** The file name without its extension: the component name. */
	public String getBareName() {
		String name = getElementName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public File getLocation() {
		return new File(((RodinProject) getParent()).getLocation(), getElementName());
	}

	@Override
	public boolean exists() {
		if (isChecked())
			return getRodinProject().getRodinFile(getBareName() + SOURCE).exists();
		return RodinDB.getDefault().holds(this) || getLocation().isFile();
	}

	public Document document() throws RodinDBException {
		return RodinDB.getDefault().document(this);
	}

	@Override
	public IInternalElement getRoot() throws RodinDBException {
		String tag = document().getDocumentElement().getTagName();
		IInternalElement root = ElementTypes.byTag(tag).create(getBareName(), this);
		if (root == null)
			throw new RodinDBException("no class is declared for the root " + tag + " of " + this);
		return root;
	}

	/** A handle on the root, of the given type, without reading the file. */
	public <T extends IInternalElement> T getRoot(IInternalElementType<T> type) {
		return ((InternalElementType<T>) type).create(getBareName(), this);
	}

	@Override
	public void create(IInternalElementType<?> rootType, boolean force, IProgressMonitor monitor) throws RodinDBException {
		if (isChecked())
			throw new RodinDBException(this + " is computed, not written");
		if (exists() && !force)
			throw new RodinDBException(this + " already exists");
		RodinDB.getDefault().create(this, ((InternalElementType<?>) rootType).getTag());
	}

	@Override
	public void save(IProgressMonitor monitor, boolean force) throws RodinDBException {
		if (isChecked())
			throw new RodinDBException(this + " is computed, not written");
		// Writes the DOM straight to a disk file here; the platform saves through Eclipse
		// workspace resources instead.
		RodinDB.getDefault().save(this);
	}
}
