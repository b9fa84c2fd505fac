/*
 * Visitor bound for EventDeltasResult that joins the visitor interfaces for each error kind that
 * result creates: internal errors, valuation needed, non-open chain, action errors and
 * ValuationError2.
 */
package org.dranolix.core.result.execution;

import org.dranolix.core.result.commun.IResultVisitor;
import org.dranolix.core.result.errors.IEvaluationActionErrorVisitor;
import org.dranolix.core.result.errors.IEventValuationNeededVisitor;
import org.dranolix.core.result.errors.INonOpenChainErrorVisitor;
import org.dranolix.core.result.state.IEventStateResultVisitor;

public interface IEventDeltaResultVisitor extends IResultVisitor,
		IEventValuationNeededVisitor, IEventStateResultVisitor,
		INonOpenChainErrorVisitor, IEvaluationActionErrorVisitor,
		IValuationError2Visitor {

}
