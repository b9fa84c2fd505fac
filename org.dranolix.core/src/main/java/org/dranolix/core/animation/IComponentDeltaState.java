/*
 * The identifiers of one component whose values changed, with each new value, and methods to read
 * or add entries.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.Map;
import java.util.Set;

public interface IComponentDeltaState {
	Set<String> getDomain();
	boolean contains(final String id);
	IExpression<?> getValue(final String id);
	Set<Map.Entry<String, IExpression<?>>> getEntrySet();
	int size();
	String getComponentName();
	void add(final String id, final IExpression<?> expr);
}
