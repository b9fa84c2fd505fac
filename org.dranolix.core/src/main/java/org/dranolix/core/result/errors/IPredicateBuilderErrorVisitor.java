/*
 * Callback for BuilderError records, shared by builder and formula result visitors.
 */
package org.dranolix.core.result.errors;

public interface IPredicateBuilderErrorVisitor {
	public <V extends IPredicateBuilderErrorVisitor> void visitBuilderError(BuilderError<V> builderError);
}
