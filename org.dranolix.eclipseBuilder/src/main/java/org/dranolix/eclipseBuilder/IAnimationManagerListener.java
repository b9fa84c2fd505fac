/*
 * Receives AnimationManager's notices, by name, when an animation is registered or removed.
 */
package org.dranolix.eclipseBuilder;

public interface IAnimationManagerListener {

	void animationCreated(String animationName);

	void animationRemoved(String animationName);

}
