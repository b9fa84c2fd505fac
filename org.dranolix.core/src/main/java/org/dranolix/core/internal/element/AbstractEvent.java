/*
 * Holds what every animation event shares: the owning model, insertion-ordered actions, name-keyed
 * links to abstract and refining events, witnesses, global guards and the integer bounds used when
 * formulas are built. The abstraction and refinement maps mirror each other: the constructor and
 * updateAbstractionLink register this event as a refinement of each abstraction, and destroy
 * removes it again. setGlobalGuard must be called before the guard methods, because the guard list
 * starts null. globGuardsOpen evaluates the guards in order and can record a state for each guard
 * in an array the caller supplies.
 */
package org.dranolix.core.internal.element;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.basic.IVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dranolix.core.animation.EventState;
import org.dranolix.core.internal.builder.IVarTable;
import org.dranolix.core.internal.builder.VarTable;
import org.dranolix.core.internal.element.action.IAnimationAction;
import org.dranolix.core.internal.element.component.AnimationModel;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;

public abstract class AbstractEvent implements IAnimationEvent {
	/**
	 * The concrete event compares its name with this one so that this event alone can be evaluated
	 * before the model is initialised.
	 */
	public static final String INITIALISATION_NAME = "INITIALISATION";
	
	private final AnimationModel model;
	protected final String name;
	/**
	 * Insertion order is kept, so tables and deltas are always built by visiting the actions in
	 * the order they were added.
	 */
	protected final Set<IAnimationAction> actions = Collections.synchronizedSet(new LinkedHashSet<IAnimationAction>());
	/**
	 * The caller's map is stored as it is, not copied, so later puts and clears here also change
	 * that map.
	 */
	private final Map<String, IAnimationEvent> abstractions;
	private final Map<String, IAnimationEvent> refinements = Collections.synchronizedMap(new HashMap<String, IAnimationEvent>());
	/**
	 * Keyed by witness name, so adding a witness under a name already present replaces the earlier
	 * one.
	 */
	protected Map<String,Witness<?>> witnesses = new HashMap<String,Witness<?>>();
	/**
	 * Stays null until setGlobalGuard is called; getConstraintsSize, globGuardsOpen and
	 * getGuardPredicate all read it.
	 */
	private ArrayList<Guard> constraints;
	protected final int minInt;
	protected final int maxInt;
	
	protected AbstractEvent(String name, AnimationModel model, Map<String, IAnimationEvent> abstractions, int minInt, int maxInt){
		this.name = name;
		this.model = model;
		this.abstractions = abstractions;
		// Each abstraction gets its back link as soon as this object is built, so both directions
		// exist from the start.
		for (IAnimationEvent event:abstractions.values()){
			event.addRefinement(this);
		}
		this.minInt = minInt;
		this.maxInt = maxInt;
	}
	
	public void addRefinement(AbstractEvent refinment) {
		refinements.put(refinment.getName(), refinment);
	}
	
	public String getName(){
		return name;
	}
	
	public void add(IAnimationAction act) {
		actions.add(act);
	}
	
	public String toString(){
		return model.getName()+":"+name;
	}

	public void addAbstraction(IAnimationEvent event) {
		abstractions.put(event.getName(), event);
	}

	public boolean refines(String absName) {
		return abstractions.containsKey(absName);
	}
	
	public Collection<IAnimationEvent> getAbstractions(){
		return abstractions.values();
	}
	
	/**
	 * Builds a new table on every call by merging the primed variables of each action, in action
	 * order.
	 */
	public IVarTable getPrimTable() {
		VarTable result = new VarTable();
		for (IAnimationAction action:actions){
			result.addAll(action.getPrimVariables());
		}
		return result;
	}
	
	@Override 
	public Iterable<IAnimationEvent> getRefinements() {
		return refinements.values();
	}
	
	@Override
	public boolean hasRefinement(){
		if (refinements.size()!=0){
			return true;
		}
		return false;
	}
	
	public void addWitness(Witness<?> w){
		witnesses.put(w.getName(), w);
	}
	
	/**
	 * Works like getPrimTable but also adds each witness under its own name, so identifiers of the
	 * abstraction resolve against both action results and witnesses.
	 */
	protected VarTable internalGetIdentifierForAbstraction(){
		VarTable result = new VarTable();
		for (IAnimationAction action:actions){
			result.addAll(action.getPrimVariables());
		}
		for (Witness<?> w:witnesses.values()){
			result.add(w.getName(), w);
		}
		return result;
	}
	
	/**
	 * Only the abstractions are told to drop this event; refining events keep their link to it,
	 * and this event's own refinement map is simply emptied.
	 */
	public void destroy() {
		for (IAnimationEvent e:abstractions.values()){
			e.removeRefinement(this);
		}
		this.abstractions.clear();
		this.refinements.clear();
	}
	
	@Override
	public void removeRefinement(AbstractEvent event) {
		this.refinements.remove(event.getName());
	}

	@Override
	public void removeAbstraction(AbstractEvent event) {
		this.abstractions.remove(event.getName());
	}
	
	/**
	 * Rebinds each abstraction by name to the event of the same name in abs; names for which abs
	 * returns null are dropped, and the previous abstractions are not told to remove this event.
	 */
	public void updateAbstractionLink(AnimationModel abs) {
		// copy the names, the key set view is emptied by clear()
		Set<String> set = new HashSet<String>(abstractions.keySet());
		abstractions.clear();
		for (String absName:set){
			final AnimationConcreteEvent event = abs.getEvent(absName);
			if (event!=null){
				abstractions.put(absName, event);
				event.addRefinement(this);
			}
		}	
	}
	
	public void setGlobalGuard(ArrayList<Guard> constraints){
		this.constraints = constraints;
	}
	
	protected int getConstraintsSize(){
		return constraints.size();
	}

	/**
	 * Example with breakOnWrong false and guards [holds, fails, WD-flagged fails, not WD holds]:
	 * the states become Open, Closed, Closed, and the last entry is left unchanged, so the method
	 * returns false; with breakOnWrong true the loop stops after the second guard.
	 */
	protected boolean globGuardsOpen(EventState[] state, boolean breakOnWrong){
		boolean isOpen = true;
		for (int i = 0; i < constraints.size() && (! breakOnWrong || isOpen); i++){
			Guard guard = constraints.get(i);
			// Once a guard has failed, only guards flagged isWD are evaluated; all others keep
			// whatever state the array already held.
			if ((isOpen || guard.isWD())){
				EventState stateValue;
				if (guard.isHold()){
					stateValue = EventState.Open;
				}else{
					stateValue = EventState.Closed;
					isOpen = false;
				}
				// A null array means only the boolean result is wanted, as in setAnyValue.
				if (state != null){
					state[i] = stateValue ;
				}
			}
		}
		return isOpen;
	}
	

	/**
	 * Appends one predicate per global guard to the caller's list, in guard order.
	 */
	public void getGuardPredicate(List<Predicate> result) {
		for (Guard guard:this.constraints){
			result.add(guard.toPredicate());
		}
	}
	
	public AnimationModel getModel() {
		return this.model;
	}
	
	public String getCompName(){
		return model.getName();
	}
	
	protected ITypeEnvironment getGlobalEnv() {
		return model.getTypeEnv();
	}
	
	protected IIdentTable<IVariable<?>> getGlobTable() {
		return model.getGlobIdentTable();
	}
}
