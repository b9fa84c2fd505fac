/*
 * Integer division node: it evaluates both operands, rejects a zero divisor with a
 * WellDefinedError, and divides the numerators with BigInteger.divide.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.WellDefinedError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import org.gallavan.core.ast.Formula;

public class Division extends ABinaryOperator {

    private static final long serialVersionUID = 7771480240687455917L;

    public Division(IExpression<INumber> left, IExpression<INumber> right) {
        super(left, right);
    }

	public Division(IPredicateBReader reader)
			throws java.io.IOException, ClassNotFoundException {
		super(reader);
	}

	protected Rational createValue() {
        Rational d1 = getLeft().getMutableValue().getValue();
        Rational d2 = getRight().getMutableValue().getValue();
        // Checked before dividing so a zero divisor surfaces as a well-definedness error instead
        // of the ArithmeticException BigInteger would throw.
        if (d2.equals(Rational.ZERO)) {
            throw new WellDefinedError("division par zero");
        }
        // BigInteger.divide truncates toward zero: 7 and 2 give 3, and -7 and 2 give -3.
        return new Rational(d1.numerator().divide(d2.numerator()));
    }

    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitDivision(this);
    }

	@Override
	public int getTag() {
		return Formula.DIV;
	}
}
