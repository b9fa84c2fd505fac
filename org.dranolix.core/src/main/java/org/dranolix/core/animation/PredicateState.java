/*
 * Names the four states a predicate's evaluation can end in.
 */
package org.dranolix.core.animation;

public enum PredicateState {
	ValNeeded, Throwable, True, False;
}
