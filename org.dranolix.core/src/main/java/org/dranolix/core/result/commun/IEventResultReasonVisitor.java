/*
 * Callbacks for the three error records EventResult can add: unknown model, unknown event and
 * invalid parameter.
 */
package org.dranolix.core.result.commun;

public interface IEventResultReasonVisitor extends IResultVisitor {
	public <V extends IEventResultReasonVisitor> void visitUnknownModel(UnknownModel<V> unknownModel);
	public <V extends IEventResultReasonVisitor> void visitUnknownEvent(UnknownEvent<V> unknownEvent);
	public <V extends IEventResultReasonVisitor> void visitInvalidParameter(InvalidParameter<V> invalidParameter);
}
