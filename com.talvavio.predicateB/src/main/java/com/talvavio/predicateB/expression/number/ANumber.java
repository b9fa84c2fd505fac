/*
 * Supplies shared behaviour for numeric expressions: comparison and equality on the Rational from
 * getValue, and a string form that prints negatives with the Unicode minus sign.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.utils.Rational;

public abstract class ANumber extends AData implements INumber {

    public INumber getImmutableValue() {
        return new DefaultNumber(getValue());
    }

    public INumber getMutableValue() {
        return this;
    }

    public boolean isFiniteSet() {
        return false;
    }

    public int compareTo(
            IExpression<INumber> o) {
        // Starts at 1 and is lowered to 0 when equal or -1 when smaller; for example, 2 against 5
        // gives -1 and 5 against 2 gives 1.
        int result = 1;
        Rational this_value = getValue();
        Rational o_value = o.getMutableValue().getValue();
        if (this_value.equals(o_value)) {
            result = 0;
        } else if (getValue().lessThan(o_value)) {
            result = -1;
        }
        return result;
    }

    @Override
    public String toString() {
        String result = getValue().toString();
        // For example, -3 is shown as −3 (U+2212).
        if (result.indexOf('-') != -1) {
            result = result.replace('-', '\u2212');
        }
        return result;
    }

    public boolean equalsB(IExpression<INumber> expr) {
        return expr.getMutableValue().getValue().equals(getValue());
    }
}
