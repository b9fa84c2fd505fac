/*
 * Marks an element that can report the origin it came from.
 */
package org.dranolix.core.descriptor;

public interface LocalisedElement {
	public IOrigin getOrigin();
}
