/*
 * Evaluation error for one action of an event: to the event name and cause kept by the parent it
 * adds the failing action's origin and a message. accept routes it to visitEvaluationActionError.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.IAnimationEvent;

public class EvaluationActionError<V extends IEvaluationActionErrorVisitor> extends EvaluationError<V> {

	private final IOrigin errorAction;
	private final String message;

	public IOrigin getErrorAction() {
		return errorAction;
	}

	public EvaluationActionError(String message, IAnimationEvent event, IOrigin errorAction, Throwable errorOrigine) {
		// The parent stores the cause and reads the event's name, so the event must be non-null.
		super(event,errorOrigine);
		this.errorAction = errorAction;
		this.message = message;
	}

	@Override
	public <W extends V> void accept(W visitor) {
		visitor.visitEvaluationActionError(this);
	}

	public String getMessage() {
		return message;
	}

}
