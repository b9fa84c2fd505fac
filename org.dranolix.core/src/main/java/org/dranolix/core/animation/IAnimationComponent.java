/*
 * Common base of models and contexts, giving the names of the contexts they use.
 */
package org.dranolix.core.animation;

public interface IAnimationComponent {
	Iterable<String> getContextsName();
}
