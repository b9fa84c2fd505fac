/*
 * Deterministic assignment action: each assigned name maps to an expression, and fillDeltaState
 * evaluates it and records the value in the shared delta state. add must be called once per
 * assigned variable before fillDeltaState, registering both the expression and the primed
 * identifier.
 */
package org.dranolix.core.internal.element.action;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.execution.EventDeltasResult;
import org.gallavan.core.ast.Expression;

public class AnimationBecomesEqualTo extends AAnimationAction
		implements IAnimationAction {

	/**
	 * One entry per assigned name; calling add twice with the same name replaces the earlier
	 * expression.
	 */
	private final transient Map<String, IExpression<?>> varExp = new HashMap<>(
			1);

	public AnimationBecomesEqualTo(final IOrigin action) {
		super(action);
	}

	public void add(final String var, final Expression ident, final IExpression<?> expressionResult) {
		this.varExp.put(var, expressionResult);
		this.primVariables.add(var, ident);
	}

	@Override
	public void fillDeltaState(final IAnimationEvent animationConcreteEvent,
			final EventDeltasResult<?> res, final DeltaState d,
			final IComponentDeltaState fixedValue) {
		// fixedValue is not used here, since no value is left for the caller to choose.
		for (final Map.Entry<String, IExpression<?>> es : this.varExp.entrySet()) {
			try {
				final IExpression v = es.getValue().getImmutableValue();

				// add to the delta state
				if (d.contains(es.getKey())) {
					if (!v.equalsB(d.getValue(es.getKey()))) {
						res.addActionError("The value " + v.toExpression() + " differs from the one already given",
								animationConcreteEvent, this.getOrigine(), null);
					}
				} else {
					d.add(es.getKey(), v.getImmutableValue());
				}

				// update local value
				this.primVariables.getNamedExpression(es.getKey()).setValue(v);
			} catch (final Throwable e) {
				// A failure on one entry is recorded and the loop goes on with the remaining
				// entries.
				res.addThrowable(e);
			}
		}
	}

	/**
	 * True only when every expression is closed, and also true when no variable was added.
	 */
	public boolean isClosed() {

		for (final IExpression<?> e : this.varExp.values()) {
			if (!e.isClosed()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public Collection<? extends String> getUnindeterministicVariable() {
		// Empty because every assigned value is fully determined.
		return Collections.emptyList();
	}

	@Override
	public boolean isUndeterministic() {
		return false;
	}

}
