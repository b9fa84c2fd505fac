/*
 * Common base giving an origin and sharing the default formula factory as ff.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.FormulaFactory;

public interface IDescriptor {
	public static final FormulaFactory ff = FormulaFactory.getDefault();

	public IOrigin getOrigin();
}
