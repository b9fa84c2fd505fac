/*
 * Observer told of state changes that touch any of the variable names it reports.
 */
package org.dranolix.core.internal.state;

import java.util.Set;

public interface IStateListener {

	Set<String> getVariables();

	void stateChange();

}
