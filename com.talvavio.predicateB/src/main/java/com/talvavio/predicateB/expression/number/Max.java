/*
 * Finds the largest number in a set expression by iterating its current elements and keeping the
 * greatest Rational seen so far; it maps to the KMAX formula tag.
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

import org.gallavan.core.ast.Formula;

public class Max extends SetOperator<INumber> {

	public Max(IExpression<ISet<INumber> > s) {
		super(s);
	}
	
	public Max(IPredicateBReader reader)
			throws java.io.IOException, ClassNotFoundException {
		super(reader);
	}


	@Override
	public Rational apply() {
		
		Rational max = null;
		for (IExpression<INumber> n : set.getMutableValue()) {
			// Checked per element so a long iteration stops with an InterruptError once evaluation
			// is canceled.
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			Rational cur = n.getMutableValue().getValue();
			// The first element seeds the maximum; later ones replace it only when strictly
			// greater, so {3, 7, 5} yields 7.
			if (max == null) {
				max = cur;
			} else {
				if (max.compareTo(cur) < 0) {
					max = cur;
				}
			}
		}
		// Still null only when the set had no elements, which leaves the maximum undefined.
		if (max == null) {
			throw new WellDefinedError("max sur un ensemble vide");
		}
		return max;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitMax(this);

	}

	@Override
	protected int getTag() {
		return Formula.KMAX;
	}

}
