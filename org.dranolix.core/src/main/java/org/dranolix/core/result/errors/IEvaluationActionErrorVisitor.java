/*
 * Callback for EvaluationActionError records, called from their accept method.
 */
package org.dranolix.core.result.errors;

public interface IEvaluationActionErrorVisitor {
	public <V extends IEvaluationActionErrorVisitor> void visitEvaluationActionError(EvaluationActionError<V> evaluationActionError);
}
