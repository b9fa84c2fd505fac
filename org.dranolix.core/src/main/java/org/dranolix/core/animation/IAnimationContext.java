/*
 * Marker for context components, with nothing beyond IAnimationComponent.
 */
package org.dranolix.core.animation;

public interface IAnimationContext extends IAnimationComponent {

}
