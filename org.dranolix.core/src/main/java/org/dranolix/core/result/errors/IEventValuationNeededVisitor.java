/*
 * Callback for EventValuationNeeded records, called from their accept method.
 */
package org.dranolix.core.result.errors;

public interface IEventValuationNeededVisitor {
	public <V extends IEventValuationNeededVisitor>void visitValuationNeeded(EventValuationNeeded<V> eventValuationNeeded);
}
