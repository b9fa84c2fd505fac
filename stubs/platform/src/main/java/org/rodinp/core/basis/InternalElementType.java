/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * An internal element type knows the tag of its elements in a file and the class that makes
 * their handles: one of the stand-in's own, or the class a plug-in registered for the id.
 */
package org.rodinp.core.basis;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;

public class InternalElementType<T extends IInternalElement> extends ElementType<T> implements IInternalElementType<T> {

	public static final String EXTENSION_POINT = "internalElementTypes";

	private final String tag;
	private final String className;
	/** Array type used while no class is known: the interface that asked for the type. */
	private Class<?> declared = IInternalElement.class;
	private Constructor<?> constructor;

	InternalElementType(String id, String tag, String className) {
		super(id);
		this.tag = tag;
		this.className = className;
	}

	/** The tag of this type's elements in a file. */
	public String getTag() {
		return tag;
	}

	synchronized void declaredBy(Class<?> type) {
		if (type != null && type.isInterface() && IInternalElement.class.isAssignableFrom(type))
			declared = type;
	}

	/** A handle of this type, or null when no class is known for it (no plug-in declares it). */
	@SuppressWarnings("unchecked")
	public T create(String name, IRodinElement parent) {
		Constructor<?> c = constructor();
		if (c == null)
			return null;
		try {
			return (T) c.newInstance(name, parent);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("cannot make an element of type " + getId(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make an element of type " + getId(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized T[] newArray(int length) {
		Constructor<?> c = constructor();
		return (T[]) Array.newInstance(c != null ? c.getDeclaringClass() : declared, length);
	}

	private synchronized Constructor<?> constructor() {
		if (constructor == null) {
			try {
				Class<?> c = className != null ? Class.forName(className) : registeredClass();
				if (c != null)
					constructor = c.getConstructor(String.class, IRodinElement.class);
			} catch (ReflectiveOperationException e) {
				System.err.println("org.rodinp.core: element type " + getId() + ": " + e);
			}
		}
		return constructor;
	}

	/** The class declared for this id on the extension point, null outside a running platform. */
	private Class<?> registeredClass() throws ClassNotFoundException {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null)
			return null;
		for (IConfigurationElement element : registry.getConfigurationElementsFor(RodinDB.PLUGIN_ID, EXTENSION_POINT)) {
			if (!getId().equals(element.getAttribute("id")))
				continue;
			String name = element.getAttribute("class");
			Bundle bundle = Platform.getBundle(element.getContributor().getName());
			return bundle != null ? bundle.loadClass(name) : Class.forName(name);
		}
		return null;
	}
}
