/*
 * Visitor for valuation results, joining the predicate-builder, valuation-error and build-formula
 * visitors with callbacks for a whole ValuationResult and for DeclaringValuationError;
 * IValuationError2Visitor extends it, letting event results reach into a wrapped valuation.
 */
package org.dranolix.core.result.valuation;

import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;
import org.dranolix.core.result.commun.IEventResultReasonVisitor;
import org.dranolix.core.result.errors.IPredicateBuilderErrorVisitor;
import org.dranolix.core.result.errors.IValuationErrorVisitor;

public interface IValuationExecutionReasonVisitor extends
		IEventResultReasonVisitor, IPredicateBuilderErrorVisitor,
		IValuationErrorVisitor, IBuildFormulaResultVisitor {

	public <V extends IValuationExecutionReasonVisitor> void visitValuationResult(
			ValuationResult<V> result);

	public <V extends IValuationExecutionReasonVisitor> void visitDeclaringValuationError(
			DeclaringValuationError<V> error);
}
