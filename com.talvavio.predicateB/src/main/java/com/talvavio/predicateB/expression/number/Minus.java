/*
 * Subtracts the right operand's value from the left one as a binary number operator, and is tagged
 * MINUS when converted to a formula.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Minus extends ABinaryOperator {

    public Minus(IExpression<INumber> l, IExpression<INumber> r) {
        super(l, r);
    }

    public Minus(IPredicateBReader reader) throws IOException, ClassNotFoundException {
        super(reader);
    }

    @Override
    protected Rational createValue() {
        // Both operands are read through their mutable values at call time; for left 5 and right 7
        // this gives -2.
        return getLeft().getMutableValue().getValue().minus(getRight().getMutableValue().getValue());
    }

    @Override
    public <V extends IDataVisitor> void accept(final V visitor) {
        visitor.visitMinus(this);
    }

    @Override
    protected int getTag() {
        return Formula.MINUS;
    }

}
