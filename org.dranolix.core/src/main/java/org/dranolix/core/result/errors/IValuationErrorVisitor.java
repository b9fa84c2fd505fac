/*
 * Callback for ValuationError records, which carry a named formula build result typed by W.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;

public interface IValuationErrorVisitor {
	public <V extends IValuationErrorVisitor,W extends IBuildFormulaResultVisitor> void visitValuationError(ValuationError<V,W> v);
}
