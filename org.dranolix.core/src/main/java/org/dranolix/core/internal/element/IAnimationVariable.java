/*
 * Anything in the animation that is identified by a name.
 */
package org.dranolix.core.internal.element;

public interface IAnimationVariable {

	String getName();

}
