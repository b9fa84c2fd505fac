package org.dranolix.history;

/**
 * Listener of the current history change.
 *
 */
public interface IHistoryManagerListener {
	
	/**
	 * When the history change
	 * @param oldHistory
	 * @param newHistory
	 */
	public void historyChange(IAnimationHistory oldHistory,IAnimationHistory newHistory);
	
}
