/*
 * Collects the outcome of running a chain of animation events: an event state, errors and warnings
 * kept by AResult, and two parallel lists pairing each executed event with the delta it produced.
 * addEvent appends to both lists in one call, so position i in events always matches position i in
 * deltas, and lastEvent, lastDelta and getFirstEvent read the ends of that pairing. The add
 * helpers wrap each failure kind in a visitable error typed by V, which IEventDeltaResultVisitor
 * bounds.
 */
package org.dranolix.core.result.execution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dranolix.core.animation.EventState;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.commun.AResult;
import org.dranolix.core.result.commun.IVisitable;
import org.dranolix.core.result.errors.EvaluationActionError;
import org.dranolix.core.result.errors.EventValuationNeeded;
import org.dranolix.core.result.errors.NonOpenChainError;
import org.dranolix.core.result.valuation.ValuationResult;

public class EventDeltasResult<V extends IEventDeltaResultVisitor> extends
		AResult<V> implements Cloneable {

	private EventState state;
	private final List<IAnimationEvent> events = new ArrayList<IAnimationEvent>();
	private final List<IComponentDeltaState> deltas = new ArrayList<IComponentDeltaState>();

	/**
	 * Copies state, errors and warnings, then fills fresh lists with the source's events and
	 * deltas, so adding to either result later leaves the other's lists unchanged.
	 */
	public EventDeltasResult(final EventDeltasResult<V> o) {
		state = o.getState();
		for (final IVisitable<V> e : o.getErrors()) {
			addError(e);
		}
		for (final IVisitable<V> e : o.getWarning()) {
			addWarning(e);
		}
		events.addAll(o.events);
		deltas.addAll(o.deltas);
	}

	public EventDeltasResult() {
	}

	public void setState(final EventState state) {
		this.state = state;
	}

	public EventState getState() {
		return state;
	}

	public void addThrowable(final Throwable e) {
		addError(new org.dranolix.core.result.commun.InternalError<V>(e));
	}

	public void addUnExecutableChain(final IAnimationEvent e) {
		addError(new EventValuationNeeded<V>(e));
	}

	public void addNonOpenChain(final IAnimationEvent e) {
		addError(new NonOpenChainError<V>(e));
	}

	public void addActionError(final String message, final IAnimationEvent e,
			final IOrigin origine, final Throwable errorOrigine) {
		addError(new EvaluationActionError<V>(message, e, origine, errorOrigine));
	}

	/**
	 * Throws IndexOutOfBoundsException when no event has been added, since size() - 1 is then -1;
	 * lastDelta and getFirstEvent share this precondition.
	 */
	public IAnimationEvent lastEvent() {
		return events.get(events.size() - 1);
	}

	public IComponentDeltaState lastDelta() {
		return deltas.get(deltas.size() - 1);
	}

	public void addEvent(final IAnimationEvent a, final DeltaState d) {
		events.add(a);
		deltas.add(d);
	}

	public IAnimationEvent getFirstEvent() {
		return events.get(0);
	}

	public List<IComponentDeltaState> getDeltas() {
		return deltas;
	}

	/**
	 * Keys by component name, so two events of one component keep only the later one: events
	 * (A,e1) then (A,e2) give {A=e2}.
	 */
	public Map<String, String> getEventList() {
		final Map<String, String> result = new HashMap<String, String>();
		for (final IAnimationEvent e : events) {
			result.put(e.getCompName(), e.getName());
		}
		return result;
	}

	public void addValuationError(final ValuationResult<V> res) {
		addError(new ValuationError2<V>(res));
	}

}
