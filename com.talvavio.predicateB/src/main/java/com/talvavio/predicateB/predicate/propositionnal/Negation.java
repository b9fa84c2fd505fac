/*
 * Logical negation of a single predicate. check inverts the operand's truth value, accept
 * dispatches to the visitor's Negation case, and toPredicate wraps the operand's own formula in a
 * NOT unary formula.
 */
package com.talvavio.predicateB.predicate.propositionnal;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.predicate.AUnaryPredicate;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class Negation extends AUnaryPredicate
{

    private static final long serialVersionUID = 3959889374508766774L;

    public Negation(IPredicate p)
    {
        super(p);
    }

    public Negation(IPredicateBReader reader) throws IOException, ClassNotFoundException
    {
        super(reader);
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitNegation(this);
    }

    @Override
    protected boolean check()
    {
        // p is the operand passed to the constructor, and the result is the opposite of its isHold
        // value.
        return !p.isHold();
    }

    @Override
    public Predicate toPredicate()
    {
        return ff.makeUnaryPredicate(Formula.NOT, p.toPredicate(), null);
    }

}
