/*
 * The three states an event can be reported in.
 */
package org.dranolix.core.animation;

public enum EventState {
	Open,Closed,Unknown
	 }
