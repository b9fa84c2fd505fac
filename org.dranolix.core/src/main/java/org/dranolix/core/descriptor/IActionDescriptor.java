/*
 * Gives an action's assignment, which may throw T, and its origin.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.Assignment;

public interface IActionDescriptor<T extends Throwable> extends IDescriptor {
	public Assignment getAssignment() throws T;

	public IOrigin getOrigin();

}
