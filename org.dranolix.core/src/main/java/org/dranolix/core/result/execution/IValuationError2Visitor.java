/*
 * Callback for ValuationError2, layered on the valuation visitor so the same visitor can also
 * handle the wrapped ValuationResult.
 */
package org.dranolix.core.result.execution;

import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;

public interface IValuationError2Visitor extends IValuationExecutionReasonVisitor {
	public <V extends IValuationError2Visitor> void visitValuationError2(
			ValuationError2<V> error);
}
