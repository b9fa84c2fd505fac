/*
 * Gives a textual description of where an element comes from.
 */
package org.dranolix.core.descriptor;

public interface IOrigin {
	public String getDescription();
}
