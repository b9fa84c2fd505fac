/*
 * Animation session over models and contexts. It lists names, events and data, and runs events and
 * valuations that return Futures whose results come later. It also registers expression and
 * predicate observers built from formula text, tracks clients, checks invariants and
 * resynchronises components from descriptors.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.IPredicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.dranolix.core.descriptor.IAnimationEventDescriptor;
import org.dranolix.core.descriptor.IContextDescriptor;
import org.dranolix.core.descriptor.IModelDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;
import org.dranolix.core.result.execution.EventExecutionResult;
import org.dranolix.core.result.execution.IExecutionReasonVisitor;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;

public interface IAnimation {
	String getName();
	Iterable<String> getAnimationModelNames();
	Iterable<String> getContextNames();
	void addClient(IAnimationClient client);
	void addLightweightClient(IAnimationClient client);
	Iterable<String> getEventsName(final String component);
	Iterable<IAnimationEventDescriptor> getEventsDescriptor(final String component);
	Iterable<String> getDataDescriptors(final String component);
	/**
	 * Runs the named event of one component, with results delivered through the Future.
	 */
	Future<EventExecutionResult<IExecutionReasonVisitor>> executeEvent(final String component,final  String eventName);
	Future<EventExecutionResult<IExecutionReasonVisitor>> executeEventWithParam(final  String eventName, Map<String, String> valuation);
	Future<ValuationResult<IValuationExecutionReasonVisitor>> applyValuation(String component,final Map<String, String> valuation);
	/**
	 * Valuations map a component name to a map from identifier to value.
	 */
	Future<ValuationResult<IValuationExecutionReasonVisitor>> applyValuation(final Map<String, Map<String, IExpression<?>>> valuations);
	Future<EventExecutionResult<IExecutionReasonVisitor>> executeRandomEvent();
	Future<Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>>> getEventStates();
	/**
	 * Compiles the formula for the component and returns the build result, which holds the
	 * expression or the build errors.
	 */
	BuildFormulaResult<IExpression<?>, IBuildFormulaResultVisitor> registerExprObserver(final IObserver<?, IExpression<?>> observer, final String componentName, final String formula, final IOrigin origin);
	BuildFormulaResult<IPredicate, IBuildFormulaResultVisitor> registerPredObserver(final IObserver<?, IPredicate> observer, final String componentName, final String formula, final IOrigin origin);
	void addPredicateObserverClient(final String id,final IPredicateObserverClient client);
	void removePredicateObserverClient(final IPredicateObserverClient client);
	void shutdown();
	void removeClient(IAnimationClient observer);
	boolean isStandAlone();
	void forceObserver();
	String getProjectName();
	void scheduleExecutor(final String key, final HashMap<String, Set<String>> modelEvents, final long updateRate);
	IExpression<?> getValue(final String component, final String id);
	/**
	 * Returns one delta state per component.
	 */
	ArrayList<IComponentDeltaState> getInitialState();
	Set<String> getInvariantLabels(final String name);
	Set<String> getGluedVariable(final String name);
	void checkInvariant(final String animationModelName, final String label, final boolean check);
	List<InvariantDescriptor> getInvariantDescriptors(final String component);
	IAnimationModel getModel(final String component);
	IAnimationContext getContext(final String component);
	<F extends Exception> void synchronizeModel(final IModelDescriptor<F> descriptor);
	<F extends Exception> void synchronizeContext(final IContextDescriptor<F> descriptor);
	List<String> getUnindeterministicVariable(String component);
	String getLastComponent();
}
