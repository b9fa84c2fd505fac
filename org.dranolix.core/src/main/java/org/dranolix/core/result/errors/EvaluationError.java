/*
 * Base for evaluation failures of an event, adding the causing throwable to the event name kept by
 * AbstractReason; subclasses supply accept.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.internal.element.IAnimationEvent;

public abstract class EvaluationError<V> extends AbstractReason<V> {
	
	
	private final Throwable throwable;

	public EvaluationError(IAnimationEvent event, Throwable throwable) {
		super(event);
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	

}
