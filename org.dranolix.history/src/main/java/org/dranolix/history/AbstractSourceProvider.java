/*
 * Exposes the current animation history to the workbench as the source variable
 * "org.dranolix.history.currentHistory", so that expressions and handlers can read it. The provider
 * registers with the plug-in's history manager when it is constructed, and leaves it when
 * disposed. When the current history switches, it moves its history listener from the old history
 * to the new one. Every switch, current-step change or new step fires a source change that carries
 * the current history.
 */
package org.dranolix.history;

import java.util.HashMap;
import java.util.Map;

import org.dranolix.history.views.AnimationHistory;
import org.dranolix.history.views.IAnimationHistoryListener;
import org.eclipse.ui.ISources;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This class make the variables change depending the current animation.
 * 
 */
public class AbstractSourceProvider extends org.eclipse.ui.AbstractSourceProvider implements IHistoryManagerListener,IAnimationHistoryListener{

	/**
	 * The key for the {@link Activator#getCurrentHistory}
	 */
	private static final String CURRENT_HISTORY = "org.dranolix.history.currentHistory";
	
	/**
	 * Constructor
	 */
	public AbstractSourceProvider() {
		// The plug-in must already be started here, because getDefault returns null before start
		// and after stop.
		Activator.getDefault().addHistoryManagerListener(this);
	}
	
	@Override
	public void dispose() {
		final Activator activator = Activator.getDefault();
		activator.removeHistoryManagerListener(this);
		if(activator.getCurrentHistory()!=null)
			activator.getCurrentHistory().removeListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getCurrentState() {
		Map result = new HashMap();
		
		result.put(CURRENT_HISTORY,Activator.getDefault().getCurrentHistory());
		
		return result;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String [] { CURRENT_HISTORY };
		}

	@Override
	public void initialize(IServiceLocator locator) {
		super.initialize(locator);
	}

	@Override
	public void historyChange(IAnimationHistory oldHistory, IAnimationHistory newHistory) {
		// The activator's current history is null until the first lookup, and a lookup of an unknown
		// name makes it null again: only a history that is there gets or loses the listener.
		if(oldHistory!=null)
			oldHistory.removeListener(this);
		if(newHistory!=null)
			newHistory.addListener(this);
		fireSourceChanged(ISources.LEGACY_LOW, CURRENT_HISTORY, newHistory);
	}

	@Override
	public void currentChange(AnimationHistory.Step oldCurr,AnimationHistory.Step newCurr) {
		// The history object is the same, but firing again lets dependents re-evaluate properties
		// such as canAdvance that depend on its current step.
		fireSourceChanged(ISources.LEGACY_LOW, CURRENT_HISTORY, Activator.getDefault().getCurrentHistory());
		
	}

	@Override
	public void newStep() {
		fireSourceChanged(ISources.LEGACY_LOW, CURRENT_HISTORY, Activator.getDefault().getCurrentHistory());
	}

}
