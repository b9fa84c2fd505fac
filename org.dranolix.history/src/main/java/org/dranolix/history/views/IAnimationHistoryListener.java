package org.dranolix.history.views;

/**
 * Listener of the steps of an animation history.
 *
 */
public interface IAnimationHistoryListener {

	/**
	 * When a step is added to the history (or the history is trimmed)
	 */
	public void newStep();

	/**
	 * When the current step change
	 * @param oldCurr
	 * @param newCurr
	 */
	public void currentChange(AnimationHistory.Step oldCurr, AnimationHistory.Step newCurr);

}
