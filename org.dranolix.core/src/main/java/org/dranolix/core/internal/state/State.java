/*
 * Keeps the state as a stack of deltas; update pushes one and calls stateChange on each listener
 * whose variable set shares a name with the delta's domain. Lookups scan the stack from the
 * bottom, so the oldest delta holding a name answers first.
 */
package org.dranolix.core.internal.state;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.dranolix.core.animation.IComponentDeltaState;

public class State implements IState {

	private final Stack<IComponentDeltaState> deltas = new Stack<IComponentDeltaState>();

	private final Set<IStateListener> listeners = Collections
			.synchronizedSet(new HashSet<IStateListener>());

	public void update(final IComponentDeltaState n) {
		deltas.push(n);
		fireChange(n.getDomain());
	}

	private void fireChange(Set<String> dom) {
		for (final IStateListener l : listeners) {
			Set<String> d = l.getVariables();
			if (intersectionNotNull(dom, d)) {
				l.stateChange();
			}
		}
	}

	private boolean intersectionNotNull(Set<String> dom, Set<String> d) {
		for (String s : dom) {
			if (d.contains(s)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isValued(final String varName) {
		for (final IComponentDeltaState d : deltas) {
			if (d.contains(varName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IExpression<?> getValue(String varName) {
		// A delta mapping the name to null is passed over here, while isValued still counts it as
		// valued.
		for (final IComponentDeltaState d : deltas) {
			IExpression<?> res = d.getValue(varName);
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		// Deltas are listed oldest first, joined by "<+".
		for (int i = 0; i < deltas.size(); i++) {
			if (!first) {
				builder.append("<+");
			}
			first = false;
			builder.append(deltas.elementAt(i));
		}
		return builder.toString();
	}
}
