/*
 * Records the result of executing a single event, named by component and event name through
 * EventStateResult, along with the event and the delta state it produced. The first constructor
 * carries over the errors and warnings of an earlier result while attaching a new event and delta;
 * the second leaves both null, so getEvent and getDelta return null for it.
 */
package org.dranolix.core.result.execution;

import java.util.ArrayList;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.commun.IVisitable;
import org.dranolix.core.result.errors.EvaluationActionError;
import org.dranolix.core.result.errors.EventValuationNeeded;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.valuation.ValuationResult;

public class EventExecutionResult<V extends IExecutionReasonVisitor> extends EventStateResult<V> {
	private final IAnimationEvent event;
	private final DeltaState delta;

	public EventExecutionResult(final EventExecutionResult<V> res,
			final IAnimationEvent event, final DeltaState delta) {
		// The event must be non-null here, because its names are read before any field is set.
		super(event.getCompName(), event.getName());
		for (final IVisitable<V> r : res.getErrors()) {
			addError(r);
		}
		for (final IVisitable<V> w : res.getWarning()) {
			addWarning(w);
		}
		this.event = event;
		this.delta = delta;
	}

	public EventExecutionResult(final String modelName, final String eventName) {
		super(modelName, eventName);
		this.event = null;
		this.delta = null;
	}

	public void addUnExecutableChain(final IAnimationEvent e) {
		addError(new EventValuationNeeded<V>(e));
	}

	public void addActionError(final String message, final IAnimationEvent e,
			final IOrigin origine, final Throwable errorOrigine) {
		addError(new EvaluationActionError<V>(message, e, origine, errorOrigine));
	}

	@SuppressWarnings("static-method")
	public void addWellDefinedError(final IOrigin origine) {
	}

	public void addValuationError(final ValuationResult<V> res) {
		addError(new ValuationError2<V>(res));
	}

	public IAnimationEvent getEvent() {
		return event;
	}

	public IComponentDeltaState getDelta() {
		return delta;
	}

	/**
	 * Records the given per-chain results as one UnexecutableError, which keeps the list itself
	 * rather than a copy.
	 */
	public void add(final ArrayList<EventDeltasResult<V>> results) {
		addError(new UnexecutableError<V>(results));
	}
}
