/*
 * Read access to variable values by name, with a test for whether a name has a value.
 */
package org.dranolix.core.internal.state;

import com.talvavio.predicateB.expression.base.IExpression;

public interface IState {

	boolean isValued(String varName);

	IExpression<?> getValue(String varName);

}
