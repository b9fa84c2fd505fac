package com.talvavio.predicateB.utils;

import java.util.Stack;
import java.util.logging.Logger;

/**
 * Monitoring static class
 *
 */
public class EvalPredMonitor {



	private static final Logger logger = Logger.getLogger(EvalPredMonitor.class.getCanonicalName());
	private static boolean canceled=false;
	private static IEvaluationPredicateMonitor monitor;
	private static Stack<IEvaluationPredicateMonitor> parentMonitors = new Stack<IEvaluationPredicateMonitor>();

	/**
	 * Check if a cancel as been send
	 * @return true if cancel was requested
	 */
	public static boolean isCanceled() {
		if (monitor != null) {
			canceled = monitor.isCanceled();
		}
		return canceled;
	}

	/**
	 * change the current filed to this monitor
	 * @param monitor
	 */
	public static void setMonitor(IEvaluationPredicateMonitor monitor) {
		canceled = false;
		EvalPredMonitor.monitor = monitor;
	}

	/**
	 * Create a new sub task
	 * @param name name of the task
	 * @param length estimated length of the task
	 * @return the monitor of the new task, or null if there is no current monitor
	 */
	public static IEvaluationPredicateMonitor createTask(String name, int length) {
		IEvaluationPredicateMonitor result = null;
		if (monitor != null) {
			result = monitor.createTask(name, length);
			parentMonitors.push(monitor);
			monitor = result;
		}
		else {
			logger.info(name);
		}
		return result;
	}

	/**
	 * change the cancel state of the monitor
	 * @param value
	 */
	public static void setCanceled(boolean value) {
		if (monitor != null) {
			monitor.setCanceled(value);
		}
		canceled = value;
	}

	/**
	 * update progression
	 * @param work
	 */
	public static void worked(int work) {
		if (monitor != null) {
			monitor.worked(work);
		}
	}

	/**
	 * Set the name of current task
	 * @param name
	 */
	public static void subTask(String name) {
		if (monitor != null) {
			monitor.subTask(name);
		}
		else {
			logger.info(name);
		}
	}

	/**
	 * end the current task
	 */
	public static void done() {
		if (monitor != null) {
			monitor.done();
			if (! parentMonitors.isEmpty()) {
				monitor = parentMonitors.pop();
			}
		}
		else {
			logger.info("done");
		}
	}

	/**
	 * report an error
	 * @param message
	 */
	public static void error(String message) {
		if (monitor != null) {
			monitor.error(message);
		}
		else {
			logger.info(message);
		}
	}
}
