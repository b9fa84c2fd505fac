/*
 * Logical equivalence between two predicates. check compares the truth values of both sides,
 * accept dispatches to the visitor's Equivalence case, and toPredicate rebuilds it as an LEQV
 * binary formula from each side's own toPredicate.
 */
package com.talvavio.predicateB.predicate.propositionnal;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class Equivalence extends ABinaryPredicate<IPredicate, IPredicate>
{

    private static final long serialVersionUID = 1212744109812613975L;

    public Equivalence(IPredicate l, IPredicate r)
    {
        super(l, r);
    }

    public Equivalence(IPredicateBReader reader) throws IOException, ClassNotFoundException
    {
        super(reader);
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitEquivalence(this);
    }

    @Override
    protected boolean check()
    {
        // Both sides are always evaluated, and the predicate holds when they agree. So false ⇔
        // false holds, while true ⇔ false does not.
        if (left.isHold() == right.isHold()) return true;
        return false;
    }

    @Override
    public Predicate toPredicate()
    {
        return ff.makeBinaryPredicate(Formula.LEQV, left.toPredicate(), right.toPredicate(), null);
    }

}
