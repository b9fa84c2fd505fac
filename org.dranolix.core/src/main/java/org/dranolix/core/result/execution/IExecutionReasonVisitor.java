/*
 * Adds UnexecutableError handling, which EventExecutionResult.add requires of its visitor.
 */
package org.dranolix.core.result.execution;

public interface IExecutionReasonVisitor extends IEventDeltaResultVisitor,
		IUnexecutableErrorVisitor {

}
