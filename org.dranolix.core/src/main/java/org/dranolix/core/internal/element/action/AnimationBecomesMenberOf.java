/*
 * Nondeterministic membership action: it gives one or more identifiers a value drawn from a set.
 * The constructor creates one untyped primed variable per identifier and combines them into a
 * single matcher. fillDeltaState first applies the caller's fixed values. If the matcher is then
 * locked, the given value is checked for membership; otherwise the set is asked for an element
 * matching the matcher. On success every primed variable goes into the delta.
 */
package org.dranolix.core.internal.element.action;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.execution.EventDeltasResult;

public class AnimationBecomesMenberOf<E extends IExpression<E>>
		extends AAnimationAction implements IAnimationAction {

	private final String[] idents;
	private final transient IExpression<ISet<E>> set;
	private final IMatcher<E> matcher;

	public AnimationBecomesMenberOf(final IOrigin assign, final String[] idents,
			final IExpression<ISet<E>> set) {
		super(assign);
		this.idents = idents;
		this.set = set;
		this.matcher = this.createMatcher();
	}

	/**
	 * Matchers are nested to the left: idents {a, b, c} give MappletMatcher(MappletMatcher(a, b),
	 * c), matching an element shaped a |-> b |-> c. An empty idents array returns null.
	 */
	private IMatcher<E> createMatcher() {
		IMatcher<E> result = null;

		for (final String ident : this.idents) {
			final IVariable v = new Variable(ident, null);
			this.primVariables.put(ident, v);
			final FreeMatcher<?> freeMatcher = new FreeMatcher(v);

			if (result == null) {
				result = (IMatcher<E>) freeMatcher;
			} else {
				result = (IMatcher<E>) new MappletMatcher((IMatcher) result,
						(IMatcher) freeMatcher);
			}
		}
		return result;
	}

	@Override
	public void fillDeltaState(final IAnimationEvent event,
			final EventDeltasResult<?> res, final DeltaState d,
			final IComponentDeltaState fixedValue) {
		this.setFixedValue(fixedValue);

		try {
			// The locked case is reached when the values fixed by setFixedValue determine the
			// matcher's value.
			if (this.matcher.islocked()) {
				final IExpression<E> value = this.matcher.getMatchedValue()
						.getImmutableValue();

				// A value outside the set is reported as an action error, and the delta is left
				// untouched.
				if (!this.set.getMutableValue().contains(value)) {
					res.addActionError(
							"The value " + value.toString()
									+ " does not belongs to the set",
							event, this.getOrigine(), null);
					return;
				} else {
					this.fillDelta(d);
					return;
				}
			} else {

				// A null result means no element of the set matched; it is recorded as an
				// InternalError and nothing is added to the delta. Otherwise fillDelta reads the
				// variables after this call.
				final IExpression expression = this.set.getMutableValue()
						.anyEltMatch(this.matcher);
				if (expression == null) {
					res.addThrowable(new InternalError());
					return;
				} else {
					this.fillDelta(d);
					return;
				}
			}
		} catch (final Throwable e) {
			res.addThrowable(e);
			return;
		}
	}

	/**
	 * Copies every primed variable under its own name into the delta.
	 */
	private void fillDelta(final DeltaState d) {
		for (final IVariable<?> v : this.primVariables) {
			d.add(v.getName(), v.getValue());
		}

	}

	/**
	 * Depends only on the set, since the identifiers get their values from it.
	 */
	public boolean isClosed() {
		return this.set.isClosed();
	}

	@Override
	public boolean isUndeterministic() {
		return true;
	}

}
