/*
 * Holds a fixed Rational as a constant, closed numeric literal. The int, long and BigInteger
 * constructors build whole-number rationals, the double one goes through Rational's double
 * constructor, and serialization writes and reads just the Rational. getImmutableValue returns the
 * object itself, since it cannot change.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import java.math.BigInteger;

import org.gallavan.core.ast.Expression;

public class DefaultNumber extends ANumber {

    /**
     * Protected so subclasses such as EnumValue can read it directly; final and set once by each
     * constructor.
     */
    protected final Rational value;

    public DefaultNumber(IPredicateBReader reader)
			throws java.io.IOException, ClassNotFoundException {
				value = (Rational) reader.readObject();
	}


	@Override
	public void writeFields(IPredicateBWriter writer) throws java.io.IOException {
		writer.writeObject(value);
	}

	
	public DefaultNumber(Rational rational) {
        value = rational;
    }

    public DefaultNumber(int i) {
        value = new Rational(BigInteger.valueOf(i));
    }

    public DefaultNumber(long i) {
        value = new Rational(BigInteger.valueOf(i));
    }

    public DefaultNumber(double v) {
        value = new Rational(v);
    }

    public DefaultNumber(BigInteger val) {
        value = new Rational(val);
    }

    public boolean isConstant() {
        return true;
    }

    public Rational getValue() {
        return value;
    }

    public boolean isClosed() {
        return true;
    }

    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitDefaultNumber(this);
    }

    public INumber getImmutableValue() {
        return this;
    }

    public Expression toExpression() {
        // Only the numerator goes into the integer literal, so a whole value such as 7 is emitted
        // as 7.
        return ff.makeIntegerLiteral(value.numerator(), null);
    }
}
