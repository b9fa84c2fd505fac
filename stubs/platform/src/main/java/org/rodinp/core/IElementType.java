/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * The kind of an element; one object per id.
 */
package org.rodinp.core;

public interface IElementType<T extends IRodinElement> {

	String getId();
}
