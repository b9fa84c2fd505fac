/*
 * Marker interface with no members.
 */
package org.dranolix.core.animation;

public interface IAnimationMonitor {

}
