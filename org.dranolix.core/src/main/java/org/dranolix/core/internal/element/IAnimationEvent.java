/*
 * Contract for an event taking part in animation: it reports its guard state, builds the delta of
 * one firing, parses valuations and keeps name-based links to abstract and refining events.
 * getGuardState reports only through the result object it is given, while getDelta also returns
 * the delta, which the concrete event returns as null on failure. Refinement links take
 * AbstractEvent, so only events of that class can be linked or unlinked.
 */
package org.dranolix.core.internal.element;

import java.util.Map;

import org.dranolix.core.animation.EventState;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.internal.builder.IVarTable;
import org.dranolix.core.internal.element.component.AnimationModel;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.execution.EventDeltasResult;
import org.dranolix.core.result.execution.IEventDeltaResultVisitor;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;

public interface IAnimationEvent {

	String getName();

	 <V extends IEventStateResultVisitor> void getGuardState(EventStateResult<V> res, EventState concreteState, boolean initialised, boolean breakOnWrong);
	 
	<E extends IEventDeltaResultVisitor> DeltaState getDelta(EventDeltasResult<E> res, IComponentDeltaState fixedValue);

	boolean isClosed();

	Iterable<IAnimationEvent> getAbstractions();
	
	Iterable<IAnimationEvent> getRefinements();

	boolean hasRefinement();

	IVarTable getPrimTable();

	void addRefinement(AbstractEvent refinement);

	String getCompName();

	void removeRefinement(AbstractEvent event);

	void removeAbstraction(AbstractEvent event);
	
	<V extends IValuationExecutionReasonVisitor> void createValuationDelta(ValuationResult<V> result, DeltaState delta, Map<String, String> valuation);

	AnimationModel getModel();



}
