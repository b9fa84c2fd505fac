/*
 * Logical and over an array of predicates. check walks the operands in array order, accept
 * dispatches to the visitor's Conjunction case, and getTag reports the LAND formula tag.
 */
package com.talvavio.predicateB.predicate.propositionnal;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.predicate.ANaryPredicate;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Conjunction extends ANaryPredicate
{

    private static final long serialVersionUID = -4036170532802854095L;

    public Conjunction(IPredicate[] list)
    {
        super(list);
    }

    public Conjunction(IPredicateBReader reader) throws IOException, ClassNotFoundException
    {
        super(reader);
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitConjunction(this);
    }

    @Override
    public boolean check()
    {
        boolean result = true;
        // The loop stops at the first operand that does not hold, so later operands are never
        // evaluated. For true, false, true, only the first two are checked and the result is
        // false. An empty array leaves the result true.
        for (int i = 0; i < list.length && result == true; i++)
            result = list[i].isHold();
        return result;
    }

    @Override
    protected int getTag()
    {
        return Formula.LAND;
    }

}
