/*
 * Couples a delta for one component with at most one recorded error, kept as the throwable and the
 * origin of the action that raised it.
 */
package org.dranolix.core.internal.state;

import com.talvavio.predicateB.expression.base.IExpression;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.animation.IInternalDeltaState;

public class DeltaStateResult implements IDeltaStateResult {

	private final DeltaState delta;

	private Throwable trowable;

	private IOrigin action;

	public DeltaStateResult(final String name) {
		delta = new DeltaState(name);
	}

	public void addDelta(String key, IExpression<?> e) {
		delta.add(key, e);
	}

	@Override
	public IInternalDeltaState getDelta() {
		return delta;
	}

	public void addError(Throwable e, IOrigin a) {
		trowable = e;
		action = a;
	}

	/**
	 * Takes the other result's error fields as they are, so a null there clears any error held
	 * here, then appends its delta entries.
	 */
	public void addDelta(IDeltaStateResult deltaState) {
		assert deltaState != null;
		trowable = deltaState.getErrorOrigine();
		action = deltaState.getErrorAction();
		delta.addAll(deltaState.getDelta());
	}

	@Override
	public IOrigin getErrorAction() {
		return action;
	}

	@Override
	public Throwable getErrorOrigine() {
		return trowable;
	}

	public boolean hasError() {
		if (trowable == null && action == null) {
			return false;
		}
		return true;
	}
}
