/*
 * Records the steps of one animation as a list of Step nodes that are also doubly linked. Each
 * step holds the per-component deltas and event states of one state change. As a lightweight
 * client of the animation, every animationChangeState appends a step after the current one,
 * dropping any steps ahead of it. The list is kept within the history size preference by merging
 * the two oldest steps into one initial step. setCurrent and advance move the current step and
 * push the matching valuation back into the animation; listeners hear of new steps and
 * current-step moves, and a preference change trims the list again.
 */
package org.dranolix.history.views;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IAnimationClient;
import org.dranolix.core.animation.IChangeStateDescriptor;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;
import org.dranolix.eclipseBuilder.AnimationManager;
import org.dranolix.history.Activator;
import org.dranolix.history.IAnimationHistory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * History of the steps of an animation, limited to the configured history size.
 *
 */
public class AnimationHistory implements IAnimationClient,IPropertyChangeListener,IAnimationHistory {

	/**
	 * One recorded state change; previous and next follow the order of the history list, and
	 * current marks the step the animation is at.
	 */
	public class Step {

		/**
		 * Keyed by component name; a later delta with the same component name replaces an earlier
		 * one.
		 */
		private final Map<String, IComponentDeltaState> mapDeltas = new HashMap<String, IComponentDeltaState>();
		private final Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> eventStates;
		private final String description;
		private Step previous;
		private Step next;
		private boolean current;

		/**
		 * Creates an unlinked step; the event state map is stored as given, not copied.
		 */
		public Step(String description,List<IComponentDeltaState> deltas,Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> eventStates){
			for(IComponentDeltaState d : deltas){
				mapDeltas.put(d.getComponentName(),d);
			}
			this.eventStates=eventStates;
			this.description = description;
		}

		/**
		 * previous must be non-null. Linking also overwrites previous.next, which cuts the forward
		 * link to any steps that followed it.
		 */
		public Step(String description,List<IComponentDeltaState> deltas,Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> eventStates,Step previous){
			this(description,deltas,eventStates);
			previous.next=this;
			this.previous=previous;
		}

		/**
		 * Builds an unlinked step titled "Initial state" from this step's values overlaid by
		 * other's; the caller must set its next link. For example, if this step has M with x=1,
		 * y=2 and other has M with x'=3, the merged M holds x=3, y=2.
		 */
		public Step merge(Step other){
			return new Step(INTITIAL_STATE, mergeState(other,computeVariableModel()), mergeEventStates(other));
		}

		/**
		 * Each component starts from a copy of this step's delta. Then other's values are added
		 * where the name with all apostrophes stripped is a variable of that model. Components
		 * present only in other are not carried over.
		 */
		private ArrayList<IComponentDeltaState> mergeState(final Step other,final Map<String,List<String>> modelVariables) {
			final ArrayList<IComponentDeltaState> result = new ArrayList<IComponentDeltaState>();
			for(Entry<String, IComponentDeltaState> e : mapDeltas.entrySet()){
				final PrivateDeltaState d = new PrivateDeltaState(e.getValue());
				final String modelName = e.getKey();
				result.add(d);
				final IComponentDeltaState otherDelta = other.mapDeltas.get(modelName);
				final List<String> variables = modelVariables.get(modelName);
				if(otherDelta!=null){
					for(Entry<String, IExpression<?>> exp : otherDelta.getEntrySet()){
						final String key = exp.getKey();
						final String unprimed = key.replace("'", "");
						// The value is stored under the stripped name, so other's x' overwrites
						// this step's x.
						if(variables.contains(unprimed))
							d.add(unprimed, exp.getValue());
					}
				}
			}
			return result;
		}

		/**
		 * Copies this step's event results per component into new objects, so neither step's
		 * results are altered. For the same component, a result from other with a matching event
		 * name replaces the stored state, and an unmatched one is appended. Components found only
		 * in other are left out.
		 */
		private Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> mergeEventStates(final Step other) {
			final Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> result = new HashMap<String, ArrayList<EventStateResult<IEventStateResultVisitor>>>();
			for(Entry<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> e : eventStates.entrySet()){
				final ArrayList<EventStateResult<IEventStateResultVisitor>> copies = new ArrayList<EventStateResult<IEventStateResultVisitor>>();
				result.put(e.getKey(),copies);
				for( EventStateResult<IEventStateResultVisitor> res : e.getValue()){
					final EventStateResult<IEventStateResultVisitor> copy = new EventStateResult<IEventStateResultVisitor>(res.getCompName(), res.getEventName());
					copy.setState(res.getState());
					copies.add(copy);
				}
				final ArrayList<EventStateResult<IEventStateResultVisitor>> otherResults = other.eventStates.get(e.getKey());
				if(otherResults!=null){
					for(EventStateResult<IEventStateResultVisitor> res : otherResults){
						boolean find = false;;
						for( EventStateResult<IEventStateResultVisitor> stored : copies ){
							if(stored.getEventName().equals(res.getEventName())){
								stored.setState(res.getState());
								find=true;
								break;
							}
						}
						if(!find){
							final EventStateResult<IEventStateResultVisitor> added = new EventStateResult<IEventStateResultVisitor>(res.getCompName(), res.getEventName());
							added.setState(res.getState());
							copies.add(added);
						}
					}
				}
			}
			return result;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Set the next step
		 * @param nextNode
		 */
		public void setNext(Step nextNode) {
			// Keeps the backward link in step with the forward one; passing null only clears next.
			next = nextNode;
			if(nextNode!=null)
				nextNode.previous = this;
		}

		public CompleteState computeState(){
			// CompleteState builds the full state from this step back through the earlier steps.
			return new CompleteState(animation,this,computeVariableModel());
		}

		/**
		 * All the variables of the current machine
		 * @return list of variables by model name
		 */
		private Map<String,List<String>> computeVariableModel(){
			// Variables of the animated models come first, then those of the contexts, in the
			// order the LinkedHashMap keeps. A name that appears in both gets both sets of
			// descriptors in one list.
			final Map<String,List<String>> result = new LinkedHashMap<String, List<String>>();

			for(String mName : animation.getAnimationModelNames()){
				for(String vN : animation.getDataDescriptors(mName) )
					addVariable(mName,vN,result);
			}
			for(String mName : animation.getContextNames()){
				for(String vN : animation.getDataDescriptors(mName) )
					addVariable(mName,vN,result);
			}
			return result;
		}

		/**
		 * @param vn
		 */
		private void addVariable(String name,String vn,Map<String,List<String>> modelVariables) {
			List<String> variables = modelVariables.get(name);
			// The list for a model is created on its first variable.
			if(variables==null){
				variables=new ArrayList<String>();
				modelVariables.put(name,variables);
			}
			variables.add(vn);
		}

		public Collection<IComponentDeltaState> getDeltas() {
			// A live view of the map's values, not a copy.
			return this.mapDeltas.values();
		}

		/**
		 * @return the previous step
		 */
		public Step getPrevious() {
			return previous;
		}

		public void setCurrent(boolean b) {
			current = b;
		}
		
		public boolean isCurrentStep(){
			return current;
		}
		
		public Map<String, Map<String, IExpression<?>>> getMapDelta() {
			// Both map levels are copied, so callers may change the result without touching this
			// step; the expressions themselves are shared.
			final Map<String, Map<String, IExpression<?>>> result = new HashMap<String, Map<String, IExpression<?>>>();
			for(Entry<String, IComponentDeltaState> e : mapDeltas.entrySet()){
				Map<String, IExpression<?>> m = new HashMap<String, IExpression<?>>();
				result.put(e.getKey(),m);
				for(Entry<String, IExpression<?>> f : e.getValue().getEntrySet()){
					m.put(f.getKey(), f.getValue());
				}
			}
			return result;
		}

	}

	/**
	 * Mutable delta that starts as a copy of another delta's entries; merging adds to it so that
	 * the source delta stays unchanged.
	 */
	public class PrivateDeltaState implements IComponentDeltaState {

		private final Map<String, IExpression<?>> map = new HashMap<String, IExpression<?>>();
		private final String componentName;

		/**
		 * Constructor
		 * @param values
		 */
		public PrivateDeltaState(final IComponentDeltaState values) {
			componentName=values.getComponentName();
			for ( Entry<String, IExpression<?>> e : values.getEntrySet()){
				map.put(e.getKey(), e.getValue());
			}
		}

		public void add(String key,IExpression<?> value){
			map.put(key,value);
		}

		/**
		 * @param varName
		 * @return true if the variable has a value
		 */
		public boolean contains(String varName) {
			return map.containsKey(varName);
		}

		/* 
		 * @see org.dranolix.core.animation.IComponentDeltaState#getComponentName()
		 */
		@Override
		public String getComponentName() {
			return componentName;
		}

		/**
		 * Returns the set of identifiers of this delta-state.
		 * 
		 * @return the set of data descriptors whose value must change.
		 */
		public Set<String> getDomain() {
			return map.keySet();
		}

		/* 
		 * @see org.dranolix.core.animation.IComponentDeltaState#getEntrySet()
		 */
		@Override
		public Set<Entry<String, IExpression<?>>> getEntrySet() {
			// Live view of the backing map, so removals through it change this delta.
			return map.entrySet();
		}

		/**
		 * The value of the corresponding data descriptor (identifier or
		 * temporal expression such as {@code x} or {@code x'pre}).
		 * 
		 * @param dataDescriptor
		 *          the data descriptor.
		 * @return the value of the data descriptor, or {@code null} if there is
		 *         no such data descriptor.
		 */
		public IExpression<?> getValue(String dataDescriptor) {
			return map.get(dataDescriptor);
		}

		/* 
		 * @see org.dranolix.core.animation.IComponentDeltaState#size()
		 */
		@Override
		public int size() {
			return map.size();
		}

	}

	/**
	 * Title of the step that merge produces; the constructor writes the same text inline.
	 */
	private final static String INTITIAL_STATE = "Initial state";

	private final IAnimation animation;
	/**
	 * Steps in order, oldest first.
	 */
	private final LinkedList<Step> steps = new LinkedList<Step>();
	private Step curStep;
	private final Set<IAnimationHistoryListener> listeners = new HashSet<IAnimationHistoryListener>();
	/**
	 * Read from the preferences at construction and updated in propertyChange.
	 */
	private int maxSize;

	/**
	 * Constructor
	 * @param animation
	 */
	public AnimationHistory(IAnimation animation){
		this.animation=animation;
		// Registration makes the animation's state changes arrive at animationChangeState.
		AnimationManager.addLightweightClient(animation.getName(),this);
		// The first step carries the animation's full initial state and has no event results.
		curStep = new Step("Initial state",animation.getInitialState(),new HashMap<String, ArrayList<EventStateResult<IEventStateResultVisitor>>>());
		curStep.setCurrent(true);
		steps.add(curStep);
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		// Falls back to HISTORY_SIZE_DEFAULT when the preference is unset.
		maxSize = Platform.getPreferencesService().getInt(Activator.PLUGIN_ID, Activator.HISTORY_SIZE, Activator.HISTORY_SIZE_DEFAULT, null);
	}

	private void fireNewStep(){
		for(IAnimationHistoryListener listener : listeners)
			listener.newStep();
	}

	private void fireNewCurr(Step oldStep, Step newCurr){
		for(IAnimationHistoryListener listener : listeners)
			listener.currentChange(oldStep, newCurr);
	}

	// Merges the two oldest steps into a single initial step
	private void merge(){
		// Needs at least two steps. setNext re-links s1's successor to the merged step, which has
		// no previous, so backward walks stop there.
		final Step s0 = steps.removeFirst();
		final Step s1 = steps.removeFirst();
		final Step merge = s0.merge(s1);
		steps.add(0,merge);
		merge.setNext(s1.next);
		// The merged step holds s1's state, so it is current when s1 was.
		if(s1==curStep){
			curStep=merge;
			merge.setCurrent(true);
		}
	}

	/**
	 * Return all the steps of the history
	 * @return the steps
	 */
	public Object[] getStep() {
		return steps.toArray();
	}


	@Override
	public void removeListener(IAnimationHistoryListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addListener(IAnimationHistoryListener listener) {
		listeners.add(listener);
	}

	@Override
	public void animationChangeState(List<IComponentDeltaState> deltas, Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> eventStates, IChangeStateDescriptor descriptor) {
		// Room is made only when the list is full and the current step is the newest; otherwise
		// the truncation below frees room. Example: with maxSize 5, five steps and the fifth
		// current, merge leaves four and the new step makes five again.
		if(steps.size()==maxSize && curStep==steps.getLast()){
			merge();
		}
		// Drops every step after the current one. indexOf is re-evaluated on each pass but stays
		// the same; with six steps and the current one at index 2, the loop removes indices 5, 4
		// and 3.
		for(int i=steps.size()-1;i>steps.indexOf(curStep);i--){
			steps.removeLast();
		}
		assert steps.getLast()==curStep;
		curStep.setCurrent(false);
		// The constructor links the new step to the old current one and overwrites its next link,
		// so the discarded steps are no longer reachable going forward.
		curStep = new Step(descriptor.toString(),deltas, eventStates,curStep);
		curStep.setCurrent(true);
		steps.add(curStep);
		// Listeners get newStep, not currentChange, even though the current step moved.
		fireNewStep();
	}

	@Override
	public void modelChange(String name) {

	}

	/**
	 * Go to state to the step
	 * @param s
	 */
	public void setCurrent(Step s) {
		// Rebuilds a complete valuation, so any recorded step can be reached, not only the next
		// one.
		moveTo(s,s.computeState().getState());
	}

	private void moveTo(Step s,Map<String,Map<String,IExpression<?>>> m){
		final Step oldStep = curStep;
		curStep.setCurrent(false);
		curStep=s;
		curStep.setCurrent(true);
		// The history leaves the animation's clients while the valuation is applied, so the state
		// change this causes is not recorded as a new step. It registers again afterwards.
		animation.removeClient(this);
		Future<ValuationResult<IValuationExecutionReasonVisitor>> res = animation.applyValuation(m);
		try {
			// Blocks until the valuation finishes. If it is interrupted or fails, the trace is
			// printed and the move still stands: the history registers again and listeners are
			// notified.
			res.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		animation.addLightweightClient(this);
		fireNewCurr(oldStep, curStep);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getProperty().equals(Activator.HISTORY_SIZE)){
			// Read back as the constructor does: the new value is an Integer when set through the
			// store, but a String when the preference node is changed directly.
			maxSize = Platform.getPreferencesService().getInt(Activator.PLUGIN_ID, Activator.HISTORY_SIZE, Activator.HISTORY_SIZE_DEFAULT, null);
			// Merges until the list fits; for 8 steps and a new size of 5, the loop merges three
			// times (i = 8, 7, 6). Once the current step is the oldest, merging would carry it past
			// the animation's state, so the newest steps (ahead of the current one) go instead.
			for(int i=steps.size();i>maxSize;i--){
				if(curStep==steps.getFirst()){
					steps.removeLast();
					steps.getLast().setNext(null);
				}else{
					merge();
				}
			}
			// newStep is fired even when nothing was merged, so listeners refresh on any size
			// change.
			fireNewStep();
			return;
		}
	}

	/**
	 * Return the current step
	 * @return the current step
	 */
	public Step getCurrent() {
		return this.curStep;
	}

	@Override
	public boolean canAdvance() {
		// next is null for the newest step, and for any step just appended, because appending
		// relinks through the new step.
		if(curStep.next!=null)
			return true;
		return false;
	}

	@Override
	public void advance() {
		if(!canAdvance())
			return;
		// Applies only the next step's own delta map, whereas setCurrent rebuilds a complete
		// state.
		moveTo(curStep.next, curStep.next.getMapDelta());
	}

	@Override
	public IAnimation getAnimation() {
		return animation;
	}

}
