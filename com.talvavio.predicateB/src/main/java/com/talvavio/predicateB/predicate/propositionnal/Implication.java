/*
 * Logical implication from left to right. check evaluates the left side first and consults the
 * right side only when needed. accept dispatches to the visitor's Implication case, and
 * toPredicate rebuilds it as an LIMP binary formula from each side's toPredicate.
 */
package com.talvavio.predicateB.predicate.propositionnal;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class Implication extends ABinaryPredicate<IPredicate, IPredicate>
{

    private static final long serialVersionUID = 3378282143182333571L;

    public Implication(IPredicate l, IPredicate r)
    {
        super(l, r);
    }

    public Implication(IPredicateBReader reader) throws IOException, ClassNotFoundException
    {
        super(reader);
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitImplication(this);
    }

    @Override
    protected boolean check()
    {
        boolean result = left.isHold();

        // When left holds, the result is exactly right's value. When left does not hold, the
        // result is true and right is never evaluated. This makes true ⇒ false the only failing
        // combination.
        if (result)
        {
            result = right.isHold();
        }
        else
        {
            result = true;
        }
        return result;
    }

    @Override
    public Predicate toPredicate()
    {
        return ff.makeBinaryPredicate(Formula.LIMP, left.toPredicate(), right.toPredicate(), null);
    }

}
