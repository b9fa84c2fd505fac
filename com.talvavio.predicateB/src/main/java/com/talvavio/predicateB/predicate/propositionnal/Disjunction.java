/*
 * Logical or over an array of predicates. check walks the operands in array order, accept
 * dispatches to the visitor's Disjunction case, and getTag reports the LOR formula tag.
 */
package com.talvavio.predicateB.predicate.propositionnal;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.predicate.ANaryPredicate;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Disjunction extends ANaryPredicate
{

    private static final long serialVersionUID = 8309895043355911142L;

    public Disjunction(IPredicate[] list)
    {
        super(list);
    }

    public Disjunction(IPredicateBReader reader) throws IOException, ClassNotFoundException
    {
        super(reader);
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitDisjunction(this);
    }

    @Override
    protected boolean check()
    {
        boolean result = false;
        // The loop stops at the first operand that holds, so later operands are skipped. For
        // false, true, false, only the first two are checked and the result is true. An empty
        // array leaves the result false.
        for (int i = 0; i < list.length && !result; i++)
            result = list[i].isHold();
        return result;
    }

    @Override
    protected int getTag()
    {
        return Formula.LOR;
    }

}
