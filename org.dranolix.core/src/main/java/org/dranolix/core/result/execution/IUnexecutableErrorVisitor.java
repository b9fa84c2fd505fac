/*
 * Callback for UnexecutableError, reached when an UnexecutableError accepts this visitor.
 */
package org.dranolix.core.result.execution;

public interface IUnexecutableErrorVisitor extends IEventDeltaResultVisitor {
	public <V extends IUnexecutableErrorVisitor> void visitUnexecutableError(
			UnexecutableError<V> unexecutableError);
}
