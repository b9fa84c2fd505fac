/*
 * For each executor element stored under the checked machine's source machine, collects the
 * animation's events of that machine whose names fully match any of the executor's name patterns,
 * then passes them to the animation's scheduler with a period argument of 500.
 */
package org.dranolix.eventsexecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.dranolix.eclipseBuilder.IBuilderContributor;
import org.gallavan.core.IMachineRoot;
import org.gallavan.core.ISCMachineRoot;
import org.rodinp.core.RodinDBException;

public class BuilderExecutor implements IBuilderContributor {

	@Override
	public void contribute(IAnimation decorated, BuilderResult<RodinDBException, IBuilderResultVisitor> br,
			ISCMachineRoot current) {
		addExecutor(current, decorated);
	}

	private void addExecutor(ISCMachineRoot current, IAnimation decorated) {
		IMachineRoot machine = current.getMachineRoot();
		final String bareName = machine.getComponentName();
		try {
			for (IEventExecutor executor : machine.getChildrenOfType(IEventExecutor.ELEMENT_TYPE)) {
				if (DEBUG_OPTIONS.ALL.isLoggable(Level.ALL)) {
					DEBUG_OPTIONS.ALL.info("adding event executor");
				}
				final String exectorName = executor.getIdentifierString();
				// A fresh map per executor keeps patterns from different executors apart; it only
				// ever holds the key bareName.
				HashMap<String, Set<String>> componentEvents = new HashMap<String, Set<String>>();
				for (IEventName event : executor.getEventNames()) {
					String eventNamePattern = event.getIdentifierString();
					if (eventNamePattern != null) {
						addAllEvent(eventNamePattern, bareName, componentEvents, decorated);
					}
				}
				// Scheduled even when no pattern matched, in which case the map is empty.
				decorated.scheduleExecutor(exectorName, componentEvents, 500L);
			}
		} catch (RodinDBException e) {
			// A read failure ends the loop, so later executors are not scheduled.
			DEBUG_OPTIONS.ALL.log(e);
		}

	}

	/**
	 * Add all the events matching the specified pattern into the executed
	 * events list
	 */
	private void addAllEvent(String eventNamePattern, String bareName, HashMap<String, Set<String>> componentEvents,
			IAnimation decorated) {
		final Pattern pattern;
		try {
			pattern = Pattern.compile(eventNamePattern);
		} catch (PatternSyntaxException e) {
			DEBUG_OPTIONS.ALL.log(e);
			// Only this pattern is skipped; the executor's other patterns still apply.
			return;
		}
		// Reusing the existing set merges matches of all patterns, e.g. "a.*" and "b" over events
		// a1, b, c give {a1, b}.
		Set<String> evtSet = componentEvents.get(bareName);
		if (evtSet == null) {
			evtSet = new HashSet<String>();
		}
		boolean first = true;
		for (String evtName : decorated.getEventsName(bareName)) {
			// matches() needs the whole name to match, so "inc" does not select "increment".
			if (pattern.matcher(evtName).matches()) {
				if (first) {
					// The set enters the map only on a first match, so a pattern matching nothing
					// adds no entry.
					componentEvents.put(bareName, evtSet);
					first = false;
				}
				evtSet.add(evtName);
			}
		}
	}
}
