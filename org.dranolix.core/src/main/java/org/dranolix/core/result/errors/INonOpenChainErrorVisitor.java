/*
 * Callback for NonOpenChainError records, called from their accept method.
 */
package org.dranolix.core.result.errors;

public interface INonOpenChainErrorVisitor {
	public <V extends INonOpenChainErrorVisitor> void visitNonOpenChain(NonOpenChainError<V> nonOpenChainError);
}
