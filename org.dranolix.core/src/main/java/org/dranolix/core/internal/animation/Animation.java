/*
 * Runs an animation over a base model, its chain of abstractions and their contexts. Every
 * state-changing request goes onto one single-threaded scheduled executor, whose thread is named
 * after the animation. Public methods wrap the work in inner tasks (event execution, random
 * execution, valuation, resynchronisation, client registration) and return the executor's Future.
 * Executing an event builds candidate delta chains that run from concrete refinements up through
 * abstractions, picks one successful chain at random and writes its primed values into component
 * variables. It then recomputes all event states and pushes them to clients and component
 * observers. These tasks share the initialised flag, the model map and the client sets.
 */
package org.dranolix.core.internal.animation;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.dranolix.core.animation.AnimationBuilder;
import org.dranolix.core.animation.DirectValuationChange;
import org.dranolix.core.animation.EventChange;
import org.dranolix.core.animation.EventState;
import org.dranolix.core.animation.ExecutionResult;
import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IAnimationClient;
import org.dranolix.core.animation.IAnimationContext;
import org.dranolix.core.animation.IAnimationModel;
import org.dranolix.core.animation.IChangeStateDescriptor;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.animation.IObserver;
import org.dranolix.core.animation.IPredicateObserverClient;
import org.dranolix.core.animation.InvariantDescriptor;
import org.dranolix.core.descriptor.IAnimationEventDescriptor;
import org.dranolix.core.descriptor.IContextDescriptor;
import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IModelDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.AnimationConcreteEvent;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.element.component.AComponent;
import org.dranolix.core.internal.element.component.AnimationContext;
import org.dranolix.core.internal.element.component.AnimationModel;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.SynchonizeResult;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.dranolix.core.result.execution.EventDeltasResult;
import org.dranolix.core.result.execution.EventExecutionResult;
import org.dranolix.core.result.execution.IEventDeltaResultVisitor;
import org.dranolix.core.result.execution.IExecutionReasonVisitor;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;
import org.gallavan.core.ast.FormulaFactory;

/**
 * Acts as its own ThreadFactory so the executor's single worker gets a recognisable name. The type
 * parameter E is the descriptor exception type that the synchronisation tasks may throw.
 */
public class Animation<E extends Exception> implements IAnimation, ThreadFactory {

	/**
	 * Task that allow add a new client (observer)
	 *
	 */
	private class AddClientTask implements Callable<ExecutionResult> {

		private final IAnimationClient client;
		private final boolean lightweight;

		public AddClientTask(IAnimationClient client, boolean lightweight) {
			super();
			this.client = client;
			this.lightweight = lightweight;
		}
		/**
		 * Runs on the animation thread, so a client is added between tasks and never in the middle
		 * of another task's notification loop.
		 */
		@Override
		public ExecutionResult call() throws Exception {
			// Lightweight clients get state-change notifications, but isStandAlone does not count
			// them and resynchronisation does not send them modelChange calls.
			if(lightweight) {
				lightweightClient.add(client);
			} else {
				clients.add(client);
			}
			return new ExecutionResult();
		}
	}

	/**
	 * Shared by chooseOK and chooseEvent to pick uniformly among candidates; one static instance
	 * serves every animation.
	 */
	private static final Random random = new Random();

	public static final FormulaFactory ff = FormulaFactory.getDefault();

	/**
	 * Integer bounds forwarded to AnimationBuilder whenever a model's events are rebuilt.
	 */
	private final int minInt;
	private final int maxInt;


	/**
	 * Task that executes an event of a model
	 *
	 */
	private class EventExecutionTask extends AbstractCancellableTask<EventExecutionResult<IExecutionReasonVisitor>> {

		private final String eventName;
		private final String modelName;
		/**
		 * Parameter values as strings keyed by name. The two-argument constructor supplies an
		 * empty map, so the valuation steps always receive a non-null map.
		 */
		private final Map<String,String> fixedParameters;

		public EventExecutionTask(String modelName, String eventName, Map<String, String> fixedParameters) {
			super();
			this.modelName = modelName;
			this.eventName = eventName;
			this.fixedParameters = fixedParameters;
		}

		public EventExecutionTask(String modelName, String eventName) {
			this(modelName,eventName,new HashMap<String,String>(0));
		}


		@Override
		public void cancel() {
			// Cancellation only raises the EvalPredMonitor flag; it does not interrupt the worker
			// thread.
			EvalPredMonitor.setCanceled(true);
		}

		@Override
		public EventExecutionResult<IExecutionReasonVisitor> call() {
			// Any throwable, errors included, becomes a result that carries it, so the Future
			// completes normally and the single worker keeps running.
			try {
				return internalCall();
			} catch (Throwable t) {
				EventExecutionResult<IExecutionReasonVisitor> res = new EventExecutionResult<IExecutionReasonVisitor>(modelName,eventName);
				res.addThrowable(t);
				return res;
			}
		}

		private EventExecutionResult<IExecutionReasonVisitor> internalCall() {
			EventExecutionResult<IExecutionReasonVisitor> result = new EventExecutionResult<IExecutionReasonVisitor>(modelName,eventName);
			// Checks run in order: missing names, unknown model, unknown event, then parameter
			// valuation. The first failure ends the task with that reason, and nothing is applied.
			if(modelName == null || eventName==null) {
				result.setInvalidParameter();
				return result;
			}
			AnimationModel model = models.get(modelName);
			if(model == null) {
				result.setUnknownModel(modelName);
				return result;
			}
			IAnimationEvent event = model.getEvent(eventName);
			if(event == null) {
				result.setUnknowEvent();
				return result;
			}
			ValuationResult<IExecutionReasonVisitor> res=new ValuationResult<IExecutionReasonVisitor>();
			// Model-level part of the parameter valuation, collected into a delta named "@init"
			// that each chain copies before adding its event parameters.
			IComponentDeltaState firstDelta = buildCmpDelta(res,model,fixedParameters);
			if(!res.isSuccess()) {
				result.addValuationError(res);
				return result;
			}
			ArrayList<EventDeltasResult<IExecutionReasonVisitor>> results = new ArrayList<EventDeltasResult<IExecutionReasonVisitor>>();
			// One candidate chain per path from a most concrete refinement up to the requested
			// event; once abstractions are added, each chain may yield several results.
			for(ArrayList<IAnimationEvent> events : createTopDownRefinements(event)) {
				if(events.size()==0) {
					continue;
				}
				results.addAll(buildDeltas(events, firstDelta, fixedParameters));

			}
			// On success the chosen deltas are written and clients notified, and the returned
			// result holds only the names. The collected failures are attached only when no chain
			// succeeded.
			EventDeltasResult<IExecutionReasonVisitor> d = chooseOK(results);
			if(d!=null) {
				applyValuation(d);
			} else {
				result.add(results);
			}
			return result;
		}
	}

	/**
	 * Task that computes the states of all events
	 *
	 */
	private class GetEventStatesTask extends AbstractCancellableTask<Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>>> {

		@Override
		public void cancel() {
			EvalPredMonitor.setCanceled(true);
		}

		@Override
		public Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> call() throws Exception {
			// Runs on the animation thread, so guard evaluation never overlaps a task that is
			// changing variable values.
			return computeAllEventStates();
		}
	}

	/**
	 * Task that executes a randomly chosen open event
	 *
	 */
	private class RandomEventsExecutor extends AbstractCancellableTask<EventExecutionResult<IExecutionReasonVisitor>> {

		@Override
		public void cancel() {
			EvalPredMonitor.setCanceled(true);
		}

		@Override
		public EventExecutionResult<IExecutionReasonVisitor> call() throws Exception {
			// Event states are recomputed here rather than reused, so the choice reflects the
			// values at the moment the task runs.
			String eventName = chooseEvent();
			String cmpName = baseModel.getName();
			// With no open event, the result carries an empty event name and no failures.
			if(eventName==null) {
				return new EventExecutionResult<IExecutionReasonVisitor>(cmpName,"");
			}
			AnimationConcreteEvent event = baseModel.getEvent(eventName);
			ArrayList<ArrayList<IAnimationEvent>> eventsLists = createTopDownRefinements(event);
			ArrayList<EventDeltasResult<IExecutionReasonVisitor>> results = new ArrayList<EventDeltasResult<IExecutionReasonVisitor>>();
			// Starts from an empty delta and uses the overload without parameters, so no parameter
			// valuation step runs before the chain deltas are built.
			IComponentDeltaState result=new DeltaState(cmpName);
			for(ArrayList<IAnimationEvent> events : eventsLists) {
				results.addAll(buildDeltas(events, result));
			}
			EventDeltasResult<IExecutionReasonVisitor> d = chooseOK(results);
			EventExecutionResult<IExecutionReasonVisitor> execRes=new EventExecutionResult<IExecutionReasonVisitor>(cmpName,eventName);
			if(d!=null) {
				applyValuation(d);
			} else {
				execRes.add(results);
			}
			return execRes;
		}

		/**
		 * Only base-model events whose state evaluated successfully and is Open are candidates,
		 * and INITIALISATION is never picked. Example: Open events a and b plus an Open
		 * INITIALISATION give possible = [a, b] and nextInt(2).
		 */
		private String chooseEvent() {
			Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> states = computeAllEventStates();
			ArrayList<EventStateResult<IEventStateResultVisitor>> state = states.get(baseModel.getName());
			ArrayList<String> possible = new ArrayList<String>();
			for(EventStateResult<IEventStateResultVisitor> s: state) {
				if(s.isSuccess() && s.getState() == EventState.Open) {
					if(!s.getEventName().equals("INITIALISATION")) {
						possible.add(s.getEventName());
					}
				}
			}
			if(possible.size()!=0) {
				return possible.get(random.nextInt(possible.size()));
			}
			return null;
		}
	}

	/**
	 * Task that synchronizes an updated context
	 *
	 */
	private class SynchronizeContextTask extends AbstractCancellableTask<SynchonizeResult> {

		private final IContextDescriptor<E> contextDescriptor;

		public SynchronizeContextTask(IContextDescriptor<E> contextDescriptor) {
			super();
			this.contextDescriptor = contextDescriptor;
		}

		/**
		 * Synchronisation ignores cancellation requests.
		 */
		@Override
		public void cancel() {
			// do nothing
		}

		@Override
		public SynchonizeResult call() throws Exception {
			String compName = contextDescriptor.getName();
			AnimationContext ctx = ctxs.get(compName);
			if(ctx==null) {
				return null; // not a context of this animation
			}
			// Carrier sets that are already known are kept untouched; only new names are added.
			for(IDataDescriptor<E> d: contextDescriptor.getCarrierSets()) {
				if(!ctx.isSet(d.getName())) {
					ctx.addSet(d.getName(), d.getIdentifier());
				}
			}
			// Unlike carrier sets, constants are re-added from the descriptor on every
			// synchronisation, between removeVariable and clearVariable.
			ctx.removeVariable();
			for(IDataDescriptor<E> d: contextDescriptor.getConstants()) {
				ctx.addData(d.getName(), d.getIdentifier());
			}
			ctx.clearVariable();
			// Only full clients hear about the change. The array snapshot lets clients be added or
			// removed while the loop runs.
			for(IAnimationClient c : clients.toArray(new IAnimationClient[0])) {
				c.modelChange(compName);
			}
			return new SynchonizeResult();
		}
	}

	/**
	 * 
	 * Task allowing a resynchronization of an updated model
	 *
	 */
	private class SynchronizeModelTask extends AbstractCancellableTask<BuilderResult<E, IBuilderResultVisitor>> {

		private final IModelDescriptor<E> modelDescriptor;

		public SynchronizeModelTask(IModelDescriptor<E> modelDescriptor) {
			super();
			this.modelDescriptor = modelDescriptor;
		}

		@Override
		public void cancel() {
			// do nothing
		}

		@Override
		public BuilderResult<E, IBuilderResultVisitor> call() throws Exception {
			String compName = modelDescriptor.getName();
			AnimationModel mdl = models.get(compName);
			if(mdl==null) {
				return null; // not a model of this animation
			}
			processVariable(mdl);
			BuilderResult<E, IBuilderResultVisitor> result = processEvent(mdl);
			// Clients are notified only when the event rebuild succeeded. A failed rebuild still
			// leaves the reloaded variables in place.
			if(result.isSuccess()) {
				for(IAnimationClient c : clients.toArray(new IAnimationClient[0])) {
					c.modelChange(compName);
				}
			}
			return result;
		}

		private void processVariable(AnimationModel mdl) throws E {
			mdl.removeVariable();
			for(IDataDescriptor<E> d: modelDescriptor.getVariables()) {
				mdl.addData(d.getName(), d.getIdentifier());
			}
			mdl.clearVariable();
		}

		private BuilderResult<E, IBuilderResultVisitor> processEvent(AnimationModel mdl) throws E{
			// Old events are cleared first, so a failed build returns with the previous events
			// already gone.
			mdl.clearEvents();
			BuilderResult<E, IBuilderResultVisitor> result=new BuilderResult<E, IBuilderResultVisitor>(false);
			AnimationBuilder.buildModelEvents(modelDescriptor, result, mdl.getAbstraction(), mdl, minInt, maxInt);
			if(!result.isSuccess()) {
				return result;
			}
			// The refining model, if there is one, is asked to update its events after this
			// model's events have been replaced.
			AnimationModel ref = mdl.getRefinment();
			if(ref != null) {
				ref.updateEvents();
			}
			return result;
		}
	}

	/**
	 * Task that applies a valuation to a component
	 *
	 */
	private class ValuationExecutionTask extends AbstractCancellableTask<ValuationResult<IValuationExecutionReasonVisitor>> {

		private final String componentName;
		private final Map<String,String> valuation;
		public ValuationExecutionTask(String componentName, Map<String,String> valuation) {
			this.componentName = componentName;
			this.valuation = valuation;
		}

		@Override
		public void cancel() {
			EvalPredMonitor.setCanceled(true);
		}

		@Override
		public ValuationResult<IValuationExecutionReasonVisitor> call() throws Exception {
			ValuationResult<IValuationExecutionReasonVisitor> result=new ValuationResult<IValuationExecutionReasonVisitor>();
			// A null map or name is rejected before any lookup. The name may denote a model or a
			// context, and models are tried first.
			if(valuation == null || componentName == null) {
				result.setInvalidParameter();
				return result;
			}
			AComponent cmp = getComponent(componentName);
			if(cmp==null) {
				result.setUnknownModel(componentName);
				return result;
			}
			ArrayList<IComponentDeltaState> deltas = new ArrayList<IComponentDeltaState>();
			DeltaState delta=new DeltaState(componentName);
			deltas.add(delta);
			// The component turns the string valuation into delta entries and records any problems
			// in result.
			cmp.createValuationDelta(result, delta,valuation);
			for(IComponentDeltaState ds : deltas) {
				applyValuation(ds);
			}
			// Marks the change as a direct valuation; event execution uses EventChange with the
			// event list instead.
			fireChanges(deltas,new DirectValuationChange());
			return result;
		}

	}

	/**
	 * Task that applies a valuation to several components
	 *
	 */
	private class MultiValuationExecutionTask extends AbstractCancellableTask<ValuationResult<IValuationExecutionReasonVisitor>> {

		private final Map<String,Map<String,IExpression<?>>> state;

		public MultiValuationExecutionTask(Map<String, Map<String, IExpression<?>>> state) {
			this.state = state;
		}

		@Override
		public void cancel() {
			EvalPredMonitor.setCanceled(true);
		}

		@Override
		public ValuationResult<IValuationExecutionReasonVisitor> call() throws Exception {
			ValuationResult<IValuationExecutionReasonVisitor> result=new ValuationResult<IValuationExecutionReasonVisitor>();
			ArrayList<IComponentDeltaState> deltas = new ArrayList<IComponentDeltaState>();
			// Each outer key names a component and gets its own delta; applyValuation later
			// ignores unknown component names.
			for(Map.Entry<String,Map<String,IExpression<?>>> e : state.entrySet()) {
				String cmpN = e.getKey();
				DeltaState d=new DeltaState(cmpN);
				deltas.add(d);
				for(Map.Entry<String, IExpression<?>> v: e.getValue().entrySet()) {
					String key = v.getKey();
					// Keys are primed because applyValuation writes only primed entries. Example:
					// "x" becomes "x'", while "x'" stays as it is.
					if(! key.endsWith("'")) {
						key+="'";
					}
					d.add(key, v.getValue());
				}
			}
			for(IComponentDeltaState ds : deltas) {
				applyValuation(ds);
			}
			fireChanges(deltas,new DirectValuationChange());
			// The returned result is always the fresh one, since no step here records reasons in
			// it.
			return result;
		}

	}

	/**
	 * Event executor task
	 * 
	 *
	 */
	private class EventsExecutor implements Runnable {

		/**
		 * Events resolved when the executor was scheduled; at run time only their model and name
		 * are used.
		 */
		private final Set<IAnimationEvent> events;
		private final long initialDelay;
		private final long period;
		private final TimeUnit unit;

		public EventsExecutor(Set<IAnimationEvent> events, long initialDelay, long period, TimeUnit unit,String exName) {
			this.events = events;
			this.initialDelay = initialDelay;
			this.period = period;
			this.unit = unit;
		}

		@Override
		public void run() {
			// Each event is tried on its own, without refinement chains or fixed parameters,
			// starting from an empty "@init" delta. One successful result is then picked at
			// random.
			ArrayList<EventDeltasResult<IEventDeltaResultVisitor>> execDeltat = new ArrayList<EventDeltasResult<IEventDeltaResultVisitor>>();
			for(IAnimationEvent scheduled : events) {
				// the event of that name now, the model may have been resynchronized since
				IAnimationEvent event = scheduled.getModel().getEvent(scheduled.getName());
				if(event==null) {
					continue;
				}
				Map<String,String> emptyMap = Collections.emptyMap();
				execDeltat.addAll(buildDeltas(Arrays.asList(event),new DeltaState("@init"), emptyMap));
			}
			EventDeltasResult<IEventDeltaResultVisitor> d = chooseOK(execDeltat);
			// When no event succeeds, nothing is applied and the failures are discarded, so a
			// periodic run never reports errors.
			if(d!=null) {
				applyValuation(d);
			}
		}

		public long getInitialDelay() {
			return initialDelay;
		}

		public long getPeriod() {
			return period;
		}

		public TimeUnit getUnit() {
			return unit;
		}

	}

	/**
	 * A Callable that can also signal cancellation to work already in progress; newTask wraps it
	 * in a Future whose cancel calls back into it.
	 */
	public interface CancellableTask<T> extends Callable<T> {

		void cancel();

		Future<T> newTask();
	}
	
	/**
	 * Picks uniformly among the successful results, or returns null when none succeeded or the
	 * list is empty. Example: results [fail, ok1, ok2] give possible [ok1, ok2], and nextInt(2)
	 * picks one.
	 */
	private static <E extends IEventDeltaResultVisitor> EventDeltasResult<E> chooseOK(ArrayList<EventDeltasResult<E>> execDeltat) {
		ArrayList<EventDeltasResult<E>> possible=new ArrayList<EventDeltasResult<E>>();
		for(EventDeltasResult<E> r: execDeltat) {
			if(r.isSuccess()) {
				possible.add(r);
			}
		}
		if(possible.size()!=0) {
			return possible.get(random.nextInt(possible.size()));
		}
		return null;
	}

	/**
	 * Full clients receive state changes and modelChange notifications, and they make isStandAlone
	 * false. Both sets are synchronized and are always iterated through toArray snapshots.
	 */
	private final transient Set<IAnimationClient> clients=Collections.synchronizedSet(new HashSet<IAnimationClient>());
	private final transient Set<IAnimationClient> lightweightClient=Collections.synchronizedSet(new HashSet<IAnimationClient>());
	/**
	 * Insertion order is the base model followed by each successive abstraction; getLastComponent
	 * and getInitialState rely on this order.
	 */
	private final Map<String,AnimationModel> models=Collections.synchronizedMap(new LinkedHashMap<String, AnimationModel>());
	private final String name;
	private final Map<String,AnimationContext> ctxs;
	private final AnimationModel baseModel;
	private final String projectName;

	/**
	 * Periodic event executors keyed by name; scheduling under an existing name cancels the
	 * previous one.
	 */
	private final Map<String, ScheduledFuture<?>> runners=new HashMap<String, ScheduledFuture<?>>();
	/**
	 * Becomes true once an INITIALISATION result is applied and is never reset here; every guard
	 * evaluation receives it.
	 */
	private boolean initialised = false;
	private final boolean breakOnWrong;
	/**
	 * One worker thread runs every submitted task and every periodic executor in sequence, so
	 * variable updates and state computations never interleave.
	 */
	private final transient ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);


	/**
	 * The Future built by newTask routes cancel to the task's own cancel and always reports true.
	 * It does not interrupt the thread or mark the FutureTask itself as cancelled.
	 */
	private abstract class AbstractCancellableTask<T> implements CancellableTask<T> {

		@Override
		public Future<T> newTask() {
			return new FutureTask<T>(this){ 

				@Override
				public boolean cancel(boolean mayInterruptIfRunning) {
					AbstractCancellableTask.this.cancel();
					return true;
				}
			};
		}
	}

	/**
	 * INITIALISATION counts only when it is the chosen result's first event. Values are written to
	 * components before clients are told.
	 */
	private void applyValuation(EventDeltasResult<? extends IEventDeltaResultVisitor> result) {
		initialised = initialised || result.getFirstEvent().getName().equals("INITIALISATION");
		List<IComponentDeltaState> deltas = result.getDeltas();
		for (IComponentDeltaState ds : deltas) {
			applyValuation(ds);
		}
		fireChanges(deltas,new EventChange(result.getEventList()));
	}

	/**
	 * Valuation errors go to res. The delta is returned even when res reports failure, so callers
	 * check res first, as EventExecutionTask does.
	 */
	private static IComponentDeltaState buildCmpDelta(ValuationResult<?> res,
			AComponent cmp,Map<String,String> fixedParameters) {
		DeltaState result = new DeltaState("@init");
		cmp.createValuationDelta(res, result,fixedParameters);
		return result;
	}

	/**
	 * The chain's first event, its most concrete one, supplies the component name and the
	 * parameter valuation. The cmpDelta entries are copied in before the event adds its parameter
	 * values. On a valuation failure, the list holds one result that carries only that error.
	 */
	public static <E extends IEventDeltaResultVisitor> ArrayList<EventDeltasResult<E>> buildDeltas(List<IAnimationEvent> events, IComponentDeltaState cmpDelta, Map<String,String> fixedParameters) {
		IAnimationEvent e = events.get(0);
		String compName = e.getCompName();
		DeltaState deltaState = new DeltaState(compName);
		deltaState.addAll(cmpDelta);
		ValuationResult<E> res=new ValuationResult<E>();
		e.createValuationDelta(res, deltaState,fixedParameters);
		if(!res.isSuccess()) {
			ArrayList<EventDeltasResult<E>> results = new ArrayList<EventDeltasResult<E>>();
			EventDeltasResult<E> result = new EventDeltasResult<E>();
			results.add(result);
			result.addValuationError(res);
			return results;
		}
		return buildDeltas(events,deltaState);
	}	

	/**
	 * Recursively extends a successful result with each abstraction of its last event, copying rd
	 * for each branch. Successful branches keep climbing, failed ones are stored, and a result
	 * whose last event has no abstractions is complete. Example: abstractions A1 (succeeds, none
	 * above it) and A2 (fails) yield two entries: the A1 copy and the failed A2 copy.
	 */
	private static <E extends IEventDeltaResultVisitor> void addAbstractDelta(EventDeltasResult<E> rd, ArrayList<EventDeltasResult<E>> result) {
		Iterable<IAnimationEvent> abstractions = rd.lastEvent().getAbstractions();
		boolean empty=true;
		for(IAnimationEvent a : abstractions) {
			empty=false;
			EventDeltasResult<E> cur = new EventDeltasResult<E>(rd);
			DeltaState d = a.getDelta(cur, cur.lastDelta());
			cur.addEvent(a,d);
			if(cur.isSuccess()) {
				addAbstractDelta(cur,result);
			} else {
				result.add(cur);
			}
		}
		if(empty) {
			result.add(rd);
		}
	}
	/**
	 * Walks the chain in order, feeding each event the previous event's delta, with all events
	 * adding to the same rd. The first failure returns that single partial result; a full success
	 * is expanded through the abstractions.
	 */
	private static <E extends IEventDeltaResultVisitor> ArrayList<EventDeltasResult<E>> buildDeltas(List<IAnimationEvent> events, IComponentDeltaState res) {
		ArrayList<EventDeltasResult<E>> result = new ArrayList<EventDeltasResult<E>>();
		EventDeltasResult<E> rd = new EventDeltasResult<E>();
		IComponentDeltaState cur=res;
		for(IAnimationEvent e : events) {
			DeltaState d = e.getDelta(rd,cur);
			rd.addEvent(e, d);
			if(!rd.isSuccess()) {
				result.add(rd);
				return result;
			}
			cur=d;
		}
		addAbstractDelta(rd, result);
		return result;
	}

	/**
	 * Builds every path from a leaf refinement up to event, leaf first and event last. Example: A
	 * refined by B and C, with C refined by D, gives [B, A] and [D, C, A]; an event without
	 * refinements gives [event].
	 */
	private ArrayList<ArrayList<IAnimationEvent>> createTopDownRefinements(IAnimationEvent event) {
		ArrayList<ArrayList<IAnimationEvent>> res = new ArrayList<ArrayList<IAnimationEvent>>();
		if(event.hasRefinement()) {
			for(IAnimationEvent ref : event.getRefinements()) {
				for(ArrayList<IAnimationEvent> chain : createTopDownRefinements(ref)) {
					chain.add(event);
					res.add(chain);
				}
			}
		} else {
			ArrayList<IAnimationEvent> chain = new ArrayList<IAnimationEvent>();
			chain.add(event);
			res.add(chain);
		}
		return res;
	}

	/**
	 * Registers baseModel and then each abstraction, following getAbstraction until it returns
	 * null. The ctxs map is stored as given.
	 */
	public Animation(String name, String projectName, AnimationModel baseModel, HashMap<String,AnimationContext> ctxs,boolean breakOnWrong, int minInt, int maxInt) {
		this.executor.setThreadFactory(this);
		this.name = name;
		this.projectName = projectName;
		AnimationModel cur = baseModel;
		this.baseModel = baseModel;
		while(cur!=null) {
			models.put(cur.getName(), cur);
			cur =cur.getAbstraction();
		} 
		this.ctxs = ctxs;
		this.breakOnWrong = breakOnWrong;
		this.minInt = minInt;
		this.maxInt = maxInt;
	}


	/**
	 * Event states are computed once and shared by every client. A throwing client is printed and
	 * skipped, so the others still hear about the change. Component observers fire after all
	 * clients, models before contexts.
	 */
	private void fireChanges(List<IComponentDeltaState> deltas, IChangeStateDescriptor descriptor) {
		Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>>eventStates=computeAllEventStates();
		for(IAnimationClient c : clients.toArray(new IAnimationClient[0])) {
			try {
				c.animationChangeState(deltas,eventStates,descriptor);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		for(IAnimationClient c : lightweightClient.toArray(new IAnimationClient[0])) {
			try {
				c.animationChangeState(deltas,eventStates,descriptor);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		for(AnimationModel m : models.values()) {
			m.fireObservers();
		}
		for(AnimationContext c : ctxs.values()) {
			c.fireObservers();
		}
	}

	/**
	 * A component with no matching name, and variables the component does not know, are skipped
	 * without notice. Example: key "x'" is stripped to "x", and that variable is set to the
	 * expression.
	 */
	private void applyValuation(IComponentDeltaState deltat) {
		AComponent c = getComponent(deltat.getComponentName());
		if(c==null) {
			return;
		}
		for(Map.Entry<String,IExpression<?>> e : deltat.getEntrySet()) {
			IExpression expr = e.getValue();
			// variables are keyed primed; unprimed keys are event parameters and witnesses
			IVariable<?> v=e.getKey().endsWith("'") ? c.getVariable(e.getKey().substring(0,e.getKey().length()-1)) : null;
			if(v!=null) {
				v.setValue(expr);
			}
		}
	}

	/**
	 * Runs on the caller's thread, unlike addClient; the next toArray snapshot sees the removal.
	 */
	@Override
	public void removeClient(IAnimationClient client) {
		clients.remove(client);
		lightweightClient.remove(client);
	}

	/**
	 * Lightweight clients do not count.
	 */
	@Override
	public boolean isStandAlone() {
		return clients.isEmpty();
	}

	/**
	 * Starts only from the base model's concrete events and reaches abstract events through
	 * addState. Results are grouped by component name.
	 */
	private Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> computeAllEventStates() {
		Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> result= new HashMap<String, ArrayList<EventStateResult<IEventStateResultVisitor>>>();
		for(AnimationConcreteEvent e: baseModel.getAnimationEvents()) {
			addState(e,result,null);
		}
		return result;
	}

	/**
	 * Records one state for each event on each path, then climbs to the event's abstractions with
	 * this state as concreteState, but only when this evaluation succeeded. An abstract event
	 * reached from several concrete events therefore appears once per path.
	 */
	private void addState(IAnimationEvent e, Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> result,EventState concreteState) {
		EventStateResult<IEventStateResultVisitor> res = new EventStateResult<IEventStateResultVisitor>(e.getCompName(),e.getName());
		if(!e.getName().equals("c emmission prolongement directe") && !e.getName().equals("c emmission prolongement indirecte")) {
			e.getGuardState(res, concreteState, initialised, breakOnWrong);
		}
		ArrayList<EventStateResult<IEventStateResultVisitor>> stateList = result.get(e.getCompName());
		if(stateList==null) {
			stateList=new ArrayList<EventStateResult<IEventStateResultVisitor>>();
			result.put(e.getCompName(), stateList);
		}
		stateList.add(res);
		if(res.isSuccess()) {
			for(IAnimationEvent abs:e.getAbstractions()) {
				addState(abs, result, res.getState());
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Unknown model names give an empty set rather than null; getDataDescriptors does the same
	 * after checking models and then contexts.
	 */
	@Override
	public Iterable<String> getEventsName(String modelName) {
		if(models.containsKey(modelName)) {
			return models.get(modelName).getEvents();
		}
		return Collections.emptySet();
	}

	@Override
	public Iterable<String> getDataDescriptors(String componentName) {
		if(models.containsKey(componentName)) {
			return models.get(componentName).getIdentiferNames();
		}
		if(ctxs.containsKey(componentName)) {
			return ctxs.get(componentName).getIdentiferNames();
		}
		return Collections.emptySet();
	}

	@Override
	public Iterable<String> getAnimationModelNames() {
		return models.keySet();
	}

	/**
	 * Gives every executor thread the animation's name.
	 */
	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "Animation "+name);
	}

	@Override
	public Iterable<String> getContextNames() {
		return ctxs.keySet();
	}

	/**
	 * The Future delivers the valuation result once the single worker reaches this task.
	 */
	@Override
	public Future<ValuationResult<IValuationExecutionReasonVisitor>> applyValuation(String contextName, Map<String, String> valuation) {
		ValuationExecutionTask task = new ValuationExecutionTask(contextName,valuation);
		return executor.submit(task);
	}

	@Override
	public Future<EventExecutionResult<IExecutionReasonVisitor>> executeEvent(String modelName, String eventName) {
		EventExecutionTask task = new EventExecutionTask(modelName,eventName);
		return executor.submit(task);
	}

	@Override
	public Future<EventExecutionResult<IExecutionReasonVisitor>> executeRandomEvent() {
		RandomEventsExecutor task = new RandomEventsExecutor();
		return executor.submit(task);
	}

	@Override
	public Future<Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>>> getEventStates() {
		GetEventStatesTask task = new GetEventStatesTask();
		return executor.submit(task);
	}

	/**
	 * A null name is reported as "component name" and an unknown name as the name itself;
	 * otherwise the component fills res itself.
	 */
	@Override
	public BuildFormulaResult<IExpression<?>, IBuildFormulaResultVisitor> registerExprObserver(
			IObserver<?,IExpression<?>> observer, String componentName, String expression,
			IOrigin origin) {
		BuildFormulaResult<IExpression<?>, IBuildFormulaResultVisitor> res = new BuildFormulaResult<IExpression<?>, IBuildFormulaResultVisitor>();
		if(componentName==null) {
			res.setInvalidParameter("component name");
			return res;
		}
		AComponent cmp = getComponent(componentName);
		if(cmp==null) {
			res.setInvalidParameter(componentName);
			return res;
		}
		cmp.registerExpressionObserver(expression,origin,res,observer);
		return res;
	}

	/**
	 * Models are looked up before contexts, so a name shared by both resolves to the model; a null
	 * name gives null.
	 */
	private AComponent getComponent(String componentName) {
		if(componentName==null) {
			return null;
		}
		AComponent result = models.get(componentName);
		if(result==null) {
			result = ctxs.get(componentName);
		}
		return result;
	}

	@Override
	public BuildFormulaResult<IPredicate, IBuildFormulaResultVisitor> registerPredObserver(IObserver<?,IPredicate> observer,
			String componentName, String predicate, IOrigin origin) {
		BuildFormulaResult<IPredicate, IBuildFormulaResultVisitor> res= new BuildFormulaResult<IPredicate, IBuildFormulaResultVisitor>();
		if(componentName==null) {
			res.setInvalidParameter("component name");
			return res;
		}
		AComponent cmp = getComponent(componentName);
		if(cmp==null) {
			res.setInvalidParameter(componentName);
			return res;
		}
		cmp.registerObserver(predicate,origin,res,observer);
		return res;
	}


	/**
	 * Null or unknown names are ignored without any report.
	 */
	@Override
	public void addPredicateObserverClient(String compName, IPredicateObserverClient clt) {
		if(compName==null) {
			return ;
		}
		AComponent cmp = getComponent(compName);
		if(cmp!=null) {
			cmp.addObserverClient(clt);
		}
	}

	/**
	 * The client is removed from every model and every context, since any of them may hold it.
	 */
	@Override
	public void removePredicateObserverClient(IPredicateObserverClient subServer) {
		for(AComponent cmp : models.values()) {
			cmp.removeObserver(subServer);
		}
		for(AComponent cmp : ctxs.values()) {
			cmp.removeObserver(subServer);
		}
	}

	/**
	 * Runs on the caller's thread, not through the executor, over models and then contexts.
	 */
	@Override
	public void forceObserver() {
		for(AComponent cmp : models.values()) {
			cmp.forceObservation();
		}
		for(AComponent cmp : ctxs.values()) {
			cmp.forceObservation();
		}

	}

	@Override
	public String getProjectName() {
		return projectName;
	}
	/**
	 * Unknown model or event names are skipped. The period is taken in milliseconds and the first
	 * run starts without delay; an empty event set is still scheduled.
	 */
	@Override
	public void scheduleExecutor(String execName, HashMap<String, Set<String>> comEv, long period) {
		Set<IAnimationEvent> events = new HashSet<IAnimationEvent>();
		for(Map.Entry<String, Set<String>> e : comEv.entrySet()) {
			AnimationModel comp = models.get(e.getKey());
			if(comp==null) {
				continue;
			}
			for(String evtName : e.getValue()) {
				AnimationConcreteEvent evt = comp.getEvent(evtName);
				if(evt==null) {
					continue;
				}
				events.add(evt);
			}
		}
		scheduleExecutor(period, 0,execName, events,TimeUnit.MILLISECONDS);
	}

	/**
	 * cancel(false) lets a run already in progress finish before the new executor replaces the
	 * entry. scheduleAtFixedRate rejects a period of zero or less with IllegalArgumentException.
	 */
	private void scheduleExecutor(long period, long delay, String execName,Set<IAnimationEvent> events,TimeUnit u) {
		EventsExecutor exec = new EventsExecutor(events, delay, period,u,execName);
		if(runners.containsKey(execName)) {
			ScheduledFuture<?> previous = runners.get(execName);
			previous.cancel(false);
		}
		runners.put(execName, executor.scheduleAtFixedRate(exec, exec.getInitialDelay(), exec.getPeriod(),exec.getUnit()));
	}

	/**
	 * By default, one-shot tasks already queued still run, periodic executors stop, and later
	 * submissions are rejected.
	 */
	@Override
	public void shutdown() {
		executor.shutdown();
	}

	/**
	 * The parameters always target an event of the base model.
	 */
	@Override
	public Future<EventExecutionResult<IExecutionReasonVisitor>> executeEventWithParam(String eventName, Map<String, String> parameter) {
		EventExecutionTask task = new EventExecutionTask(baseModel.getName(),eventName,parameter);
		return executor.submit(task);
	}

	/**
	 * Returns a value only for a variable that exists and is closed; a failure while reading it is
	 * printed and yields null.
	 */
	@Override
	public IExpression<?> getValue(String cmpName, String dataName) {
		AComponent cmp = getComponent(cmpName);
		if(cmp!=null) {
			IVariable<?>  data = cmp.getVariable(dataName);
			if(data!=null && data.isClosed()) {
				try {
					return data.getImmutableValue();
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Contexts come first, then models in base-to-abstraction order.
	 */
	@Override
	public ArrayList<IComponentDeltaState> getInitialState() {
		ArrayList<IComponentDeltaState> result=new ArrayList<IComponentDeltaState>();
		for(AnimationContext ctx : ctxs.values()) {
			result.add(ctx.getDeltat());
		}
		for(AnimationModel m:models.values()) {
			result.add(m.getDeltat());
		}
		return result;
	}
	
	/**
	 * Labels come from predicates tagged "inv"; getGluedVariable uses "gluinv" the same way.
	 */
	@Override
	public Set<String> getInvariantLabels(String cmpName) {
		AComponent cmp = getComponent(cmpName);
		if(cmp!=null) {
			return cmp.getPredicateLabels("inv");
		}
		return Collections.emptySet();
	}

	@Override
	public Set<String> getGluedVariable(String cmpName) {
		AComponent cmp = getComponent(cmpName);
		if(cmp!=null) {
			return cmp.getPredicateLabels("gluinv");
		}
		return Collections.emptySet();
	}

	/**
	 * Unchecking disconnects the observer for that label; checking reconnects it. Unknown names
	 * are ignored.
	 */
	@Override
	public void checkInvariant(String modelName, String label, boolean checked) {
		AComponent cmp = getComponent(modelName);
		if(cmp!=null) {
			cmp.setDisconectObserver(label,!checked);
		}
	}

	@Override
	public List<InvariantDescriptor> getInvariantDescriptors(String modelName) {
		AComponent cmp = getComponent(modelName);
		if(cmp!=null) {
			return cmp.getPredicateDescriptor("inv");
		}
		return Collections.emptyList();
	}
	
	/**
	 * The descriptor's exception type is cast unchecked to E. The call returns before the task
	 * runs, and its result, including null for a foreign context, is not handed back;
	 * synchronizeModel behaves the same way.
	 */
	@Override
	public <F extends Exception> void synchronizeContext(IContextDescriptor<F> contextDescriptor) {
		executor.submit(new SynchronizeContextTask((IContextDescriptor<E>) contextDescriptor));
	}

	@Override
	public <F extends Exception> void  synchronizeModel(IModelDescriptor<F> modelDescriptor) {
		executor.submit(new SynchronizeModelTask((IModelDescriptor<E>) modelDescriptor));
	}
	
	/**
	 * Looks only in the base model; an unknown event gives an empty list.
	 */
	@Override
	public List<String> getUnindeterministicVariable(String eventName) {
		AnimationConcreteEvent evt = baseModel.getEvent(eventName);
		if(evt==null) {
			return Collections.emptyList();
		}
		return evt.getUnindeterministicVariable();
	}

	/**
	 * Blocks until the add task has run, so the client is registered when this returns.
	 * Interruption or failure is only printed.
	 */
	private void addClient(IAnimationClient client, boolean lightweight) {
		Future<ExecutionResult> f = executor.submit(new AddClientTask(client, lightweight));
		try {
			f.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void addClient(IAnimationClient client) {
		addClient(client, false);
	}

	@Override
	public void addLightweightClient(IAnimationClient client) {
		addClient(client, true);
	}

	/**
	 * Returns the live synchronized set, not a snapshot.
	 */
	public Set<IAnimationClient> getLightweightClients() {
		return lightweightClient;
	}

	@Override
	public Future<ValuationResult<IValuationExecutionReasonVisitor>> applyValuation(Map<String, Map<String, IExpression<?>>> state) {
		MultiValuationExecutionTask task = new MultiValuationExecutionTask(state);
		return executor.submit(task);
	}

	@Override
	public Iterable<IAnimationEventDescriptor> getEventsDescriptor(String modelName) {
		AnimationModel md = models.get(modelName);
		if(md == null) {
			return Collections.emptyList();
		}
		return md.getEventDescriptor(md == baseModel);
	}

	@Override
	public IAnimationModel getModel(String modelName) {
		return models.get(modelName);
	}

	@Override
	public IAnimationContext getContext(String contextName) {
		return ctxs.get(contextName);
	}

	/**
	 * Returns the name of the last model in insertion order, which is the most abstract model
	 * reached from the base model, or an empty string when there are no models.
	 */
	@Override
	public String getLastComponent() {
		String result = "";
		for(IAnimationModel m:models.values()) {
			result=m.getName();
		}
		return result;
	}

}
