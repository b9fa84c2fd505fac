/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * Entry points: element types, change listeners, and for the host opening a folder as a project
 * and re-reading a component.
 */
package org.rodinp.core;

import java.io.File;

import org.rodinp.core.basis.ElementTypes;
import org.rodinp.core.basis.RodinDB;

public final class RodinCore {

	private RodinCore() {
	}

	public static IRodinDB getRodinDB() {
		return RodinDB.getDefault();
	}

	/** The element type of that id (database, project, file). */
	public static <T extends IRodinElement> IElementType<T> getElementType(String id) {
		return ElementTypes.element(id);
	}

	/**
	 * The internal element type of that id, one object per id. Types declared by plug-ins are
	 * read from the extension point org.rodinp.core.internalElementTypes when first used.
	 */
	public static <T extends IInternalElement> IInternalElementType<T> getInternalElementType(String id) {
		Class<?> caller;
		try {
			caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		} catch (IllegalCallerException e) {
			caller = null;
		}
		return ElementTypes.internal(id, caller);
	}

	public static void addElementChangedListener(IElementChangedListener listener) {
		RodinDB.getDefault().addListener(listener);
	}

	public static void removeElementChangedListener(IElementChangedListener listener) {
		RodinDB.getDefault().removeListener(listener);
	}

	/** Makes the folder a project named after it, and returns it. */
	public static IRodinProject openProject(File folder) {
		return RodinDB.getDefault().openProject(folder);
	}

	/**
	 * Re-reads the component's file "<component>.xml" and checks it again, with every other
	 * checked view of the project, then tells the listeners: a database delta holding a project
	 * delta holding a delta of the checked file, which holds a delta of its root, flagged F_CONTENT.
	 */
	public static void reload(IRodinProject project, String component) throws RodinDBException {
		RodinDB.getDefault().reload(project, component);
	}
}
