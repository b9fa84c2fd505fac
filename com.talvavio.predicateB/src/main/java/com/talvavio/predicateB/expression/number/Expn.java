/*
 * Exponentiation node: the right operand must be a natural number, otherwise a WellDefinedError is
 * thrown, and the left operand's numerator and denominator are each raised to that power.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.WellDefinedError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import org.gallavan.core.ast.Formula;

public class Expn extends ABinaryOperator {

	public Expn(IPredicateBReader reader)
			throws java.io.IOException, ClassNotFoundException {
		super(reader);
	}

	public Expn(IExpression<INumber> l, IExpression<INumber> r) {
		super(l, r);
	}

	protected Rational createValue() {
		Rational left = getLeft().getMutableValue().getValue();
		Rational right = getRight().getMutableValue().getValue();
		if (right.belongNatural() == false) {
			throw new WellDefinedError("Natural expected");
		}

		// The exponent is taken as an int from the numerator; for example, 2/3 raised to 2 is
		// built from 4 and 9.
		int exp = right.numerator().intValue();
		return new Rational(left.numerator().pow(exp), left.denominator().pow(exp));
	}

	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitExpn(this);
	}

	protected int getTag()
	{
		return Formula.EXPN;
	}
}
