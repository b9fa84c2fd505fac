/*
 * Debug channels of the plug-in, each over a java.util.logging logger.
 */
package org.dranolix.eventsexecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public enum DEBUG_OPTIONS {
	ALL;

	private final Logger logger = Logger.getLogger("org.dranolix.eventsexecutor");

	public boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void log(Throwable t) {
		logger.log(Level.SEVERE, t.getMessage(), t);
	}
}
