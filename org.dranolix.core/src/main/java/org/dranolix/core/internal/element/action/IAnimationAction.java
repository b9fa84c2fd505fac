/*
 * Contract for an event's action. fillDeltaState writes the action's new variable values into the
 * shared DeltaState and reports failures into res instead of throwing. fixedValue carries
 * caller-chosen values for the nondeterministic variables.
 */
package org.dranolix.core.internal.element.action;

import java.util.Collection;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.internal.builder.VarTable;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.execution.EventDeltasResult;

public interface IAnimationAction {

	/**
	 * Return primed variables
	 */
	public VarTable getPrimVariables();

	public void fillDeltaState(final IAnimationEvent event,
			final EventDeltasResult<?> res, final DeltaState d,
			final IComponentDeltaState fixedValue);

	/**
	 * Return the list of unindeterministic variable
	 */
	public Collection<? extends String> getUnindeterministicVariable();

	/**
	 * Return true if the action is undeterministic.
	 */
	public boolean isUndeterministic();

}
