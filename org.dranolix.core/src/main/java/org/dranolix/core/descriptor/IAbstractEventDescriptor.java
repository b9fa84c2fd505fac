/*
 * Describes an abstract event by its name, besides the inherited origin.
 */
package org.dranolix.core.descriptor;

public interface IAbstractEventDescriptor<T extends Throwable> extends IDescriptor {

	public String getName();

}
