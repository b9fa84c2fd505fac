/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * The kind of an element stored inside a file.
 */
package org.rodinp.core;

public interface IInternalElementType<T extends IInternalElement> extends IElementType<T> {
}
