/*
 * Progress contract covering cancellation, work units, named sub-tasks, errors and completion;
 * createTask returns a nested child monitor.
 */
package com.talvavio.predicateB.utils;

public interface IEvaluationPredicateMonitor {

	public boolean isCanceled();
	IEvaluationPredicateMonitor createTask(String name, int length);
	public void setCanceled(boolean value);
	public void worked(int work);
	public void subTask(String name);
	public void done();
	public void error(String message);

}
