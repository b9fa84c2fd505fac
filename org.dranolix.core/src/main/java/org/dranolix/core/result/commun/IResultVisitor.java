/*
 * Marker interface bounding the visitor type of every AResult; declares no methods.
 */
package org.dranolix.core.result.commun;

public interface IResultVisitor {
}
