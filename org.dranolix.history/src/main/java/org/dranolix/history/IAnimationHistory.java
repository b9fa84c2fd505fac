package org.dranolix.history;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.history.views.IAnimationHistoryListener;

/**
 * History of the steps of an animation.
 *
 */
public interface IAnimationHistory {
	
	/**
	 * Register to the history change
	 * @param listener
	 */
	public void addListener(IAnimationHistoryListener listener);
	
	/**
	 * Unregister to the history change
	 * @param listener
	 */
	public void removeListener(IAnimationHistoryListener listener);
	
	/**
	 * Is there a next step?
	 * @return true if the current step is not the top of the history
	 */
	public boolean canAdvance();
	
	/**
	 * Go to the next step
	 * (if possible if we already are in the top we do nothing)
	 */
	public void advance();
	
	/**
	 * 
	 * @return the animation of this history
	 */
	public IAnimation getAnimation();
	
	
}
