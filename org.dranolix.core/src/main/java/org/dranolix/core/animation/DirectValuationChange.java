/*
 * Marks a state change made by setting values directly. Its text is "Valuation".
 */
package org.dranolix.core.animation;

public class DirectValuationChange implements IChangeStateDescriptor{

	@Override public String toString() {
		return "Valuation";
	}

}
