/*
 * Gives a data item's name and free identifier; both getters may throw E.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.FreeIdentifier;

public interface IDataDescriptor<E extends Exception> extends IDescriptor {
	public String getName() throws E;

	public FreeIdentifier getIdentifier() throws E;
}
