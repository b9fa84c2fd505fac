/*
 * Numeric relation left > right between two number expressions. check decides it by comparing the
 * sides, accept dispatches to the visitor's GreaterThan case, and toPredicate rebuilds it as a GT
 * relational formula after converting each side with toExpression.
 */
package com.talvavio.predicateB.predicate.num;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class GreaterThan extends ABinaryPredicate<IExpression<INumber>, IExpression<INumber>>
{

    private static final long serialVersionUID = -5833068976173677344L;

    public GreaterThan(IExpression<INumber> l, IExpression<INumber> r)
    {
        super(l, r);
    }

    public GreaterThan(IPredicateBReader reader) throws IOException, ClassNotFoundException
    {
        super(reader);
    }

    @Override
    protected boolean check()
    {
        // Equality is excluded: compareTo must be strictly positive. With left 5 and right 4 it
        // holds, but with 4 against 4 the zero result makes it fail.
        if (left.compareTo(right) > 0) return true;
        return false;
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitGreaterThan(this);
    }

    @Override
    public Predicate toPredicate()
    {
        return ff.makeRelationalPredicate(Formula.GT, left.toExpression(), right.toExpression(), null);
    }

}
