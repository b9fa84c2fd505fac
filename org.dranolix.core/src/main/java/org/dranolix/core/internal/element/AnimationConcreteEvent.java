/*
 * Evaluates and fires an event during animation: getGuardState reports whether the event is
 * enabled, with a state for each guard, getDelta builds the variable changes of one firing, and
 * createValuationDelta parses values a user types for the event's parameters. Global guards come
 * from the base class, and the parameters in anyVariables are bound by the providers given to
 * setSolver. The provider states are cached until change() marks them stale; addDependency
 * registers this event as a data listener of each dependency. In every detail array the global
 * guards come first, then one entry per provider.
 */
package org.dranolix.core.internal.element;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.dranolix.core.animation.AnimationBuilder;
import org.dranolix.core.animation.EventState;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.builder.IVarTable;
import org.dranolix.core.internal.builder.VarTable;
import org.dranolix.core.internal.element.action.IAnimationAction;
import org.dranolix.core.internal.element.component.AnimationModel;
import org.dranolix.core.internal.element.component.FormulaBuilder;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.execution.EventDeltasResult;
import org.dranolix.core.result.execution.IEventDeltaResultVisitor;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.Type;

public class AnimationConcreteEvent extends AbstractEvent implements IAnimationEvent, IDataListener{
	
	/**
	 * A null list means the event has no providers, so its guard state rests only on the global
	 * guards.
	 */
	private ArrayList<IAnyAffectationIteratorProvider<?>> providers; // used to generate any values 
	/**
	 * Starts true so the first evaluation computes the provider states; it is cleared once they
	 * are cached and set again by change() or after a failure.
	 */
	private boolean guardChange = true;
	/**
	 * currentGuardState and currentGuardStateDetail hold the cached provider result that is reused
	 * while guardChange is false.
	 */
	private EventState currentGuardState;
	/**
	 * Providers are evaluated only when every variable in this set reports isClosed; with an empty
	 * set the event always counts as closed.
	 */
	private final Collection<IVariable<?>> dependencies = new HashSet<IVariable<?>>();
	private EventState[] currentGuardStateDetail;
	/**
	 * Predicates of the parameter guards, appended after the global guard predicates; must be set
	 * before getGuardPredicate is called.
	 */
	private ArrayList<Predicate> exists; 
	/**
	 * Holds only the parameter types registered by addAnyVariable, so each typed valuation can be
	 * parsed.
	 */
	private final ITypeEnvironment env = FormulaFactory.getDefault().makeTypeEnvironment();
	private final VarTable anyVariables = new VarTable();

	public AnimationConcreteEvent(String name, AnimationModel model, 
			Map<String, IAnimationEvent> abstractions,
			IIdentTable<IVariable<?>> identTable, 
			int minInt, 
			int maxInt) {
		super(name, model, abstractions, minInt, maxInt);
	}
	

	@Override
	public <E extends IEventDeltaResultVisitor> DeltaState getDelta(EventDeltasResult<E> res, IComponentDeltaState fixedValue) {
		// An event whose dependencies are not all closed is recorded as unexecutable, but building
		// the delta still goes on.
		if (! isClosed()){
			res.addUnExecutableChain(this);
		}
		// Parameters are locked to user-fixed values before solving, so the providers in
		// setAnyValue bind only the remaining ones.
		setFixedValue(fixedValue);
		setAnyValue(res);
		// Fails when a guard or provider threw; the throwable has already been recorded and no
		// delta is returned.
		if(!res.isSuccess()){
			return null;
		}
		DeltaState result = new DeltaState(this.getCompName());
		
		// Parameter values are added first and the fixed values after them.
		addAllAnyValue(result);
		addAll(result,fixedValue);
		
		if (res.getState()==EventState.Open){
			// Actions write into the delta in insertion order; the first failure discards the
			// whole delta.
			for (IAnimationAction act:actions){
				act.fillDeltaState(this, res, result,fixedValue);
				if(!res.isSuccess()){
					return null;
				}
			}
			if (res.isSuccess()){
				for(Witness<?> w:witnesses.values()){
					w.solve(res,result);
				}
			}
			return result;
		}else{
			// A closed event still returns the delta with its parameter and fixed values, recorded
			// as a non-open chain.
			res.addNonOpenChain(this);
			return result;
		}
		
	}
	
	

	private void addAllAnyValue(DeltaState result) {
		for (IVariable<?> v:anyVariables){
			// a closed event may not have bound its parameters
			if (v.isClosed()){
				result.add(v.getName(), v.getValue());
			}
		}
	}


	private void addAll(DeltaState result, IComponentDeltaState fixedValue) {
		for (Map.Entry<String, IExpression<?>> entry:fixedValue.getEntrySet()){
			result.add(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Global guards are checked with breakOnWrong and no detail array; then each provider binds
	 * its parameters, and the first one that cannot closes the event. Any throwable is recorded,
	 * and the state is then left as it was last set.
	 */
	private <E extends IEventDeltaResultVisitor> void setAnyValue(EventDeltasResult<E> res){
		try{
			if (! super.globGuardsOpen(null, true)){
				res.setState(EventState.Closed);
				return;
			}
		}catch (Throwable e){
			e.printStackTrace();
			res.addThrowable(e);
			return;
		}
		
		if (providers==null){
			res.setState(EventState.Open);
			return;
		}
		try{
			res.setState(EventState.Open);
			for (IAnyAffectationIteratorProvider<?> provider:providers){
				if (! provider.setAny()){
					res.setState(EventState.Closed);
					return;
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
			res.addThrowable(e);
			return;
		}
	}

	private <V extends IEventStateResultVisitor> void getGuardState(EventStateResult<V> res, boolean initialised, boolean breakOnWrong) {
		// Example: 2 global guards and 3 providers give an array of length 5, with provider k
		// stored at index 2 plus k.
		EventState[] globState = new EventState[getConstraintsSize()+(providers==null ? 0 : providers.size())];
		Arrays.fill(globState, EventState.Unknown);
		
		// Before initialisation every event except INITIALISATION is Closed, with all its details
		// Unknown.
		if ((!initialised) && !this.name.equals(INITIALISATION_NAME)){
			res.setState(EventState.Closed);
			res.setStateDetails(globState);
			return;
		}
		
		boolean isOpen = false ;

		try{
			if (!globGuardsOpen(globState, breakOnWrong)){
				res.setState(EventState.Closed);
				res.setStateDetails(globState);
				// Without breakOnWrong the method goes on to the providers so their details are
				// filled too; isOpen stays false, so only providers flagged isWD are evaluated.
				if (breakOnWrong){
					return;
				}
			}else{
				isOpen = true;
			}
		}catch(Throwable t){
			t.printStackTrace();
			res.addThrowable(t);
			return;
		}
			
			
		if (providers==null){
			res.setState(isOpen ? EventState.Open : EventState.Closed);
			return;
		}else{
			// The cached provider detail is copied in after the global guard entries that were
			// just computed.
			if (!guardChange){ //No change in variable state depend.
				res.setState(currentGuardState);
				System.arraycopy(this.currentGuardStateDetail, 0, globState, getConstraintsSize(), this.currentGuardStateDetail.length);
				res.setStateDetails(globState);
				return;
			}
			// When some dependency is not closed, no provider is evaluated: the result asks for a
			// valuation and the cache is marked stale.
			if (isClosedEvent()){
				
				// Values locked by an earlier getDelta are released so that providers test every
				// possible value.
				for (IVariable<?> v:anyVariables){
					v.unlock();
				}
				
				try{
					currentGuardStateDetail = new EventState[providers.size()];
					Arrays.fill(currentGuardStateDetail, EventState.Unknown);
					int index=0;
					DetailLoop:for (index=0;index<providers.size();index++){
						IAnyAffectationIteratorProvider<?> provider = providers.get(index);
						if ((isOpen || provider.isWD())){
							if (!provider.isEmpty()){
								currentGuardStateDetail[index] = EventState.Open;
								globState[index+getConstraintsSize()]  = EventState.Open;
							}else{
								this.currentGuardStateDetail[index] = EventState.Closed;
								globState[index+getConstraintsSize()]  = EventState.Closed; 
								isOpen = false;
								if (breakOnWrong){
									break DetailLoop;
								}
							}
						}
					}
					if (isOpen){
						this.currentGuardState = EventState.Open;
					}else{
						this.currentGuardState = EventState.Closed;
					}
					res.setState(this.currentGuardState);
					res.setStateDetails(globState);
					guardChange = false;
					return;
				}catch(Throwable t){
					t.printStackTrace();
					res.addThrowable(t);
					// The cache is left stale after a failure, so the next call evaluates the
					// providers again.
					guardChange=true;
					return ;
				}
			}
			res.setValuationNeeded();
			guardChange=true;
			return;
		}
	}
	
	/**
	 * Every parameter is unlocked; those named in fixedValue are then locked to that expression,
	 * so locks from a previous call never carry over.
	 */
	private void setFixedValue(IComponentDeltaState fixedValue) {
		for (IVariable variable:anyVariables){
			variable.unlock();
			IExpression e = fixedValue.getValue(variable.getName());
			if (e!=null){
				variable.lock(e);
			}
		}
	}


	@Override 
	public <V extends IEventStateResultVisitor> void getGuardState(EventStateResult<V> res, EventState concreteState, boolean initialised, boolean breakOnWrong){
		// Under guard_strict, or with no concrete state, the guards are always evaluated; Closed
		// gives Closed with no details, and Unknown leaves res as it is.
		if (concreteState == null || AnimationBuilder.guard_strict){
			getGuardState(res, initialised, breakOnWrong);
		}else {
			switch (concreteState){
			case Closed:
				res.setState(EventState.Closed);
				return;
			case Open:
				getGuardState(res, initialised, breakOnWrong);
				break;
			case Unknown:
				break;
			}
		}
	}

	public boolean isClosed() {
		return isClosedEvent();
	}

	private boolean isClosedEvent() {
		if (dependencies == null){
			return true;
		}
		for (IVariable<?> v:dependencies){
			if (!v.isClosed()){
				return false;
			}
		}
		return true;
		
	}

	public void setSolver(ArrayList<IAnyAffectationIteratorProvider<?>> providers) {
		this.providers = providers;
	}

	public void change() {
		guardChange=true;
	}

	public void addDependency(IVariable<?> e) {
		dependencies.add(e);
		e.addDataListener(this);
		
	}

	@Override
	public void destroy() {
		super.destroy();
		providers=null;
		anyVariables.clear();
	}

	/**
	 * Parameter names come first, followed by the names each action reports; duplicates are kept.
	 */
	public List<String> getUnindeterministicVariable() {
		ArrayList<String> result = new ArrayList<String>();
		for (IVariable<?> v:anyVariables){
			result.add(v.getName());
		}
		for (IAnimationAction act:actions){
			result.addAll(act.getUnindeterministicVariable());
		}
		return result;
	}
	
	/**
	 * True when the event has any parameter or any action reports itself nondeterministic.
	 */
	public boolean isUndeterministic(){
		if (anyVariables.isEmpty() &&
				! actionUndeter()){
			return false;
		}else{
			return true;
		}
	}

	private boolean actionUndeter() {
		for (IAnimationAction act:actions){
			if (act.isUndeterministic()){
				return true;
			}
		}
		return false;
	}
	
	public List<Predicate> getGuardPredicate() {
		List<Predicate> result = new ArrayList<Predicate>();
		super.getGuardPredicate(result);
		result.addAll(this.exists);
		return result;
	}

	public void setAnyGuardDescriptor(ArrayList<Predicate> exists) {
		this.exists = exists;
	}

	@Override
	public <V extends IValuationExecutionReasonVisitor> void createValuationDelta(ValuationResult<V> result, DeltaState delta, Map<String, String> valuation) {
		for (IVariable<?> v:anyVariables){
			final String vName = v.getName();
			String value = valuation.get(vName);
			if (value==null){
				continue;
			}
			Type t = env.getType(vName);
			BuildFormulaResult<IExpression<?>, V> buildR = new BuildFormulaResult<IExpression<?>, V>();
			FormulaBuilder.buildExpression(value, new IOrigin(){

				@Override
				public String getDescription() {
					return "Valuation of "+vName;
				}
				
			}, buildR, t, getGlobalEnv(),getGlobTable(), this.minInt, this.maxInt);
			if (buildR.isSuccess()){
				delta.add(vName, buildR.getData());
			}else{
				result.addBuildFormulaProblem(vName, buildR);
			}
		}
		
	}

	public IVarTable getTable() {
		// Resolves the parameters together with the model's global identifiers.
		return new AnimationBuilder.MultiVarTable(anyVariables, getGlobTable());
	}


	public void addAnyVariable(String name, FreeIdentifier identifier) {
		// Registering in both the table and the type environment lets later valuations of this
		// name be typed.
		anyVariables.add(name, identifier);
		env.add(identifier);
	}
}
