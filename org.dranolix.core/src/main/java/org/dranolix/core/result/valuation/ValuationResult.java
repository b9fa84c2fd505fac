/*
 * Event result for valuations whose add methods wrap declaring-expression failures and
 * predicate-builder failures as visitable errors.
 */
package org.dranolix.core.result.valuation;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.List;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.commun.EventResult;
import org.dranolix.core.result.errors.ValuationError;
import org.gallavan.core.ast.ASTProblem;

public class ValuationResult<V extends IValuationExecutionReasonVisitor>
		extends EventResult<V> {

	public void addDeclaringExpressionError(final String setName,
			final String reason, final IOrigin origin,
			final List<ASTProblem> list) {
		addError(new DeclaringValuationError<V>(setName, reason, origin, list));
	}

	// Predicate Builder
	public void addBuildFormulaProblem(final String key,
			final BuildFormulaResult<IExpression<?>, V> buildR) {
		// Passes V as both ValuationError type arguments, matching the visitor type of buildR.
		addError(new ValuationError<V, V>(key, buildR));
	}
}
