/*
 * Rebuilds the full valuation of a step by walking from it back through earlier steps and taking,
 * for each model variable, the most recent recorded value. getState copies the variable model so
 * that the search can strike off variables as they are found. fillState then recurses to previous
 * steps until every model's list is empty or the chain ends.
 */
package org.dranolix.history.views;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IComponentDeltaState;

/**
 * The complete state of a step, built from the deltas of the previous steps.
 *
 */
public class CompleteState {
	private final Map<String, List<String>> modelVariables;
	private AnimationHistory.Step step;

	/**
	 * Constructor
	 * @param step
	 */
	public CompleteState(final IAnimation animation,AnimationHistory.Step step,Map<String, List<String>> modelVariables) {
		this.modelVariables = modelVariables;
		this.step = step;
	}
	
	public Map<String,Map<String,IExpression<?>>> getState(){
		// The copy lets fillState remove found variables without altering the variable model held
		// here.
		final Map<String,List<String>> missingVariables = copyOfModelVariables();
		final Map<String,Map<String,IExpression<?>>> valuations = new LinkedHashMap<String,Map<String,IExpression<?>>>();
		return fillState(step,missingVariables,valuations,true);
	}

	/**
	 * Search the previous delta steps for the values not found yet.
	 * @param curStep
	 * @param missingVariables the variables still missing, by model name
	 * @param modelVariablesExpression
	 * @param isFirst
	 * @return the values by model name
	 */
	private static Map<String, Map<String, IExpression<?>>> fillState(final AnimationHistory.Step curStep, final Map<String,List<String>> missingVariables, final Map<String, Map<String, IExpression<?>>> modelVariablesExpression, boolean isFirst) {
		// Reaching the start of the chain ends the search, and variables still missing stay
		// absent.
		if(curStep==null) return modelVariablesExpression;
		for(IComponentDeltaState delta : curStep.getDeltas()){
			final String componentName = delta.getComponentName();
			Map<String, IExpression<?>> valuation = modelVariablesExpression.get(componentName);
			if(valuation==null){
				valuation = new LinkedHashMap<String, IExpression<?>>();
				modelVariablesExpression.put(componentName,valuation);
			}
			final List<String> variables = missingVariables.get(componentName);
			// A component with nothing left to find (or not in the variable model) is skipped; the
			// other components of the step are still searched.
			if(variables==null) continue;
			for(Entry<String, IExpression<?>> e : delta.getEntrySet()){
				final String key = e.getKey();
				final String noprim = key.replace("'","");
				// Example with M's variables [x, y]: the starting step's x'=5 is stored as x' and
				// strikes x. An earlier step's x=4 is then skipped, while its y=7 is stored and
				// strikes y, giving M = {x'=5, y=7}.
				if(variables.remove(noprim) || isFirst){ // add value even if it was already present (we need 'last value'
					final String name;
					// Only the starting step keeps primed keys; values from earlier steps are
					// stored without primes.
					if(isFirst) name=key; else name=noprim;
					valuation.put(name,e.getValue());
				}

			}
			if(variables.isEmpty()){
				// A model with nothing left to find leaves the map, so an empty map means every
				// variable has a value.
				missingVariables.remove(componentName);
			}
		}

		if(!missingVariables.isEmpty()) return fillState(curStep.getPrevious(),missingVariables,modelVariablesExpression,false);
		return modelVariablesExpression;

	}

	private Map<String,List<String>> copyOfModelVariables(){
		final Map<String,List<String>> copy = new LinkedHashMap<String, List<String>>();
		for(Entry<String,List<String>> e : modelVariables.entrySet()){
			copy.put(e.getKey(),new ArrayList<String>(e.getValue()));
		}
		return copy;
	}


}
