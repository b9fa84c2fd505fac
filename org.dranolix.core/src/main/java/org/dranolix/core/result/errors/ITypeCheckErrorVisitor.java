/*
 * Callback for TypeCheckError records, called from their accept method.
 */
package org.dranolix.core.result.errors;

public interface ITypeCheckErrorVisitor {
	public <V extends ITypeCheckErrorVisitor> void visitTypeCheckError(TypeCheckError<V> typeCheckError);
}
