/*
 * Visitor for event-state results, adding callbacks for InternalError, which addThrowable creates
 * from a Throwable, and for ValuationNeeded on top of the base event-result reason visitor.
 */
package org.dranolix.core.result.state;

import org.dranolix.core.result.commun.IEventResultReasonVisitor;
import org.dranolix.core.result.commun.ValuationNeeded;

public interface IEventStateResultVisitor extends IEventResultReasonVisitor {

	public <V extends IEventStateResultVisitor> void visitInternalError(
			org.dranolix.core.result.commun.InternalError<V> internalError);

	public <V extends IEventStateResultVisitor> void visitValuationNeeded(
			ValuationNeeded<V> valuationNeeded);

}
