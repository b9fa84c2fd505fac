/*
 * Computes the smallest number in a set expression, for the set-operator family that caches its
 * result until the set changes. apply() walks the set's current members and keeps the least
 * rational seen so far. It stops with InterruptError when evaluation is cancelled and with
 * WellDefinedError when the set is empty.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.error.WellDefinedError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Min extends SetOperator<INumber> {

	public Min(final IExpression<ISet<INumber>> s) {
		super(s);
	}

	public Min(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public Rational apply() {
		// Null means no member has been seen yet, so an empty set ends the loop with min still
		// null.
		Rational min = null;
		for (final IExpression<INumber> n : set.getMutableValue()) {
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			final Rational cur = n.getMutableValue().getValue();
			if (min == null) {
				min = cur;
			} else if (min.compareTo(cur) > 0) {
				min = cur;
			}
		}
		if (min == null) {
			throw new WellDefinedError("Min d'un ensemble vide");
		}
		return min;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitMin(this);
	}

	@Override
	protected int getTag() {
		return Formula.KMIN;
	}

}
