/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * A handle: its kind, its name and its parent. Handles of the same kind and path are equal.
 */
package org.rodinp.core.basis;

import java.util.Objects;

import org.rodinp.core.IElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinProject;

public abstract class RodinElement implements IRodinElement {

	private final String name;
	private final IRodinElement parent;

	protected RodinElement(String name, IRodinElement parent) {
		this.name = name;
		this.parent = parent;
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public IRodinElement getParent() {
		return parent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IRodinElement> T getAncestor(IElementType<T> ancestorType) {
		for (IRodinElement e = this; e != null; e = e.getParent()) {
			if (e.getElementType() == ancestorType)
				return (T) e;
		}
		return null;
	}

	@Override
	public IRodinProject getRodinProject() {
		return getAncestor(IRodinProject.ELEMENT_TYPE);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IRodinElement))
			return false;
		IRodinElement other = (IRodinElement) obj;
		return getElementType() == other.getElementType() && name.equals(other.getElementName())
				&& Objects.equals(parent, other.getParent());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getElementType().getId(), name, parent);
	}

	/** The path of the element, e.g. /project/M1.sc/M1/inc. */
	@Override
	public String toString() {
		return (parent == null ? "" : parent.toString()) + "/" + name;
	}
}
