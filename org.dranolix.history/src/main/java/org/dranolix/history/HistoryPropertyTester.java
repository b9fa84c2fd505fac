/*
 * Answers the "canAdvance" property for history receivers by asking the history itself; any other
 * property or receiver gives false, and args and expectedValue are ignored.
 */
package org.dranolix.history;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests the "canAdvance" property of an {@link IAnimationHistory}.
 *
 */
public class HistoryPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		
		if(!"canAdvance".equals(property))
			return false;
		if(receiver instanceof IAnimationHistory){
			return (((IAnimationHistory)receiver).canAdvance());
		}
		return false;
	}

}
