/*
 * Callback for UnknownIdentiferError records, called from their accept method.
 */
package org.dranolix.core.result.errors;

public interface IUnknownIdentiferErrorVisitor {
	public <V extends IUnknownIdentiferErrorVisitor> void visitUnknownIdentiferError(UnknownIdentiferError<V> unknownIdentiferError);

	
}
