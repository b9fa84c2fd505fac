/*
 * Marker interface without members; it adds no behaviour.
 */
package org.dranolix.core.internal.element;

public interface IAnimationPredicate {

}
