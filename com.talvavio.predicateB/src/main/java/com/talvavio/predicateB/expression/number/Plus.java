/*
 * Sums every operand of an n-ary expression and caches the result in the inherited value field
 * until an operand change clears it.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Plus extends NaryNumberExpression {

	public Plus(final IExpression<INumber>[] list) {
		super(list);
	}

	public Plus(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public Rational getValue() {
		if (value == null) {
			// The sum starts at zero, so an empty operand list gives 0; for operands 1, 2, 3 it
			// goes 1, 3, 6.
			Rational r = Rational.ZERO;
			for (final IExpression<INumber> e : list) {
				r = r.plus(e.getMutableValue().getValue());
			}
			value = r;
		}
		return value;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitPlus(this);
	}

	@Override
	protected int getTag() {
		return Formula.PLUS;
	}

}
