/*
 * Integer remainder of two number expressions as a binary operator. createValue() reads both
 * operand values and rejects any pair that is not two naturals with a non-zero divisor before
 * taking the remainder.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.WellDefinedError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Mod extends ABinaryOperator {

	public Mod(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	public Mod(final IExpression<INumber> l, final IExpression<INumber> r) {
		super(l, r);
	}

	@Override
	protected Rational createValue() {
		final Rational left = getLeft().getMutableValue().getValue();
		final Rational right = getRight().getMutableValue().getValue();
		// The check runs before the numerators are used, so a zero or non-natural divisor raises
		// WellDefinedError instead of reaching mod.
		if (!left.belongNatural() || !right.belongNatural() || right.equals(Rational.ZERO)) {
			throw new WellDefinedError("mod not well defined");
		}
		// The remainder is taken on the numerators and wrapped back into a Rational, for example 7
		// mod 3 gives 1.
		return new Rational(left.numerator().mod(right.numerator()));
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitMod(this);
	}

	@Override
	protected int getTag() {
		return Formula.MOD;
	}

}
