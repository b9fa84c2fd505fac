/*
 * Visitor for every error kind BuilderResult can record: event-level reasons and builder errors
 * from its parent interfaces, plus one callback each for undeterminable-variable, exception and
 * undeterminable-witness records.
 */
package org.dranolix.core.result.commun;

import org.dranolix.core.result.errors.IPredicateBuilderErrorVisitor;

public interface IBuilderResultVisitor extends 
IEventResultReasonVisitor,
IPredicateBuilderErrorVisitor{ 
	public <V extends IBuilderResultVisitor> void visitCanDetermineAnyVariable(CanDetermineAnyVariable<V> canDetermineAnyVariable);
	public <V extends IBuilderResultVisitor> void visitExceptionError(ExceptionError<V> error);
	public <V extends IBuilderResultVisitor> void visitCanDetermineWitness(CanDetermineWitness<V> canDetermineWitness);
}
