/*
 * Gathers the outcome of evaluating one event of one component: its state, an optional array of
 * detail states, and errors kept by EventResult. Thrown exceptions are stored as InternalError
 * reasons and a missing valuation as ValuationNeeded, both through addError.
 */
package org.dranolix.core.result.state;

import org.dranolix.core.animation.EventState;
import org.dranolix.core.result.commun.EventResult;
import org.dranolix.core.result.commun.ValuationNeeded;

public class EventStateResult<V extends IEventStateResultVisitor> extends EventResult<V> {

	private final String compName;
	private final String eventName;
	/**
	 * Stays Unknown until setState is called, so an unevaluated result never reports Open or
	 * Closed.
	 */
	private EventState state = EventState.Unknown;
	/**
	 * Null until setStateDetails is called; the array is stored as given.
	 */
	private EventState[] stateDetails;

	public EventStateResult(final String compName, final String eventName) {
		this.compName = compName;
		this.eventName = eventName;
	}

	public String getCompName() {
		return compName;
	}

	public String getEventName() {
		return eventName;
	}

	public void setState(final EventState state) {
		this.state = state;
	}

	public EventState getState() {
		return state;
	}

	public void setStateDetails(final EventState[] stateDetails) {
		this.stateDetails = stateDetails;
	}

	public EventState[] getStateDetails() {
		return stateDetails;
	}

	public void addThrowable(final Throwable e) {
		addError(new org.dranolix.core.result.commun.InternalError<V>(e));
	}

	public void setValuationNeeded() {
		addError(new ValuationNeeded<V>());
	}

}
