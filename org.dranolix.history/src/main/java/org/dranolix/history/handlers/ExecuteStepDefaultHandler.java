/*
 * Command handler that advances the current animation history one step, reading it from the
 * "org.dranolix.history.currentHistory" variable that the source provider publishes.
 */
package org.dranolix.history.handlers;

import org.dranolix.history.IAnimationHistory;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Do {@link IAnimationHistory#advance()} of the current animation
 *
 */
public class ExecuteStepDefaultHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object history = HandlerUtil.getVariable(event, "org.dranolix.history.currentHistory");
		// If the variable is absent or not a history, the command does nothing; advance itself
		// ignores calls at the newest step.
		if(history instanceof IAnimationHistory){
			((IAnimationHistory)history).advance();
		}
		return null;
	}

}
