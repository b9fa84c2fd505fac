/*
 * Nondeterministic action whose primed variables are given by the caller. An iterator provider
 * produces assignments for them. fillDeltaState locks the caller's fixed values, takes a random
 * iterator, advances it once to bind the variables, and copies their values into the delta.
 */
package org.dranolix.core.internal.element.action;

import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;

import java.util.Vector;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.execution.EventDeltasResult;

public class AnimationBecomesSuchThat extends AAnimationAction {

	private final IAffectationIteratorProvider<?> iteratorProvider;

	public AnimationBecomesSuchThat(final IOrigin action,
			final IAffectationIteratorProvider<?> iteratorProvider,
			final String[] affectedIdents, final Vector<IVariable> primV) {
		super(action);
		this.iteratorProvider = iteratorProvider;

		for (final IVariable<?> v : primV) {
			this.primVariables.put(v.getName(), v);
		}
	}

	@Override
	public void fillDeltaState(final IAnimationEvent event,
			final EventDeltasResult<?> res, final DeltaState d,
			final IComponentDeltaState fixedValue) {
		try {
			this.setFixedValue(fixedValue);

			final IAffectationIterator it = this.iteratorProvider
					.getRandomIterator();

			try {
				// A false result means no assignment was found: an error is reported and the delta
				// is not changed.
				if (!it.setNext()) {
					res.addActionError("Can't execute the action.", event,
							this.getOrigine(), null);
					return;
				}
			} catch (final InfiniteSetError e) {
				res.addActionError("Infinite set error", event,
						this.getOrigine(), null);
				return;
			}

			for (final IVariable<?> v : this.primVariables) {
				d.add(v.getName(), v.getImmutableValue());
			}
		} catch (final Throwable t) {
			res.addThrowable(t);
		}

	}

	@Override
	public boolean isUndeterministic() {
		return true;
	}

}
