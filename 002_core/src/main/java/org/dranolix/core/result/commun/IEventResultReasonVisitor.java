package org.dranolix.core.result.commun;

public interface IEventResultReasonVisitor extends IResultVisitor {
	public <V extends IEventResultReasonVisitor> void visitUnknownModel(UnknownModel<V> unknownModel);
}
