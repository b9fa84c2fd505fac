/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 */
package org.rodinp.core.basis;

import org.rodinp.core.IElementType;
import org.rodinp.core.IRodinElement;

public class ElementType<T extends IRodinElement> implements IElementType<T> {

	private final String id;

	ElementType(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
