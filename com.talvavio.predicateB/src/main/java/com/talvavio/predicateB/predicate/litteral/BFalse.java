/*
 * Models the constant false predicate as one shared object. getInstance and the reader constructor
 * both lead back to the same static instance. isHold always answers false, isClosed always answers
 * true, and toPredicate rebuilds it as a literal false formula.
 */
package com.talvavio.predicateB.predicate.litteral;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class BFalse extends Litteral
{

    private static final long serialVersionUID = -2480582315527801268L;

    /**
     * Built during class initialisation, so it already exists when getInstance or the reader
     * constructor first reaches it.
     */
    private final static BFalse instance = new BFalse();

    private BFalse()
    {}

    /**
     * Nothing is read here because the class has no fields. The reader is given the shared
     * instance, and the object under construction carries no state of its own.
     */
    public BFalse(IPredicateBReader reader) throws IOException
    {
        reader.replaceByInstance(instance);
    }

    @Override
    public void writeFields(IPredicateBWriter writer) throws IOException
    {
        // nil to write for a singleton object
    }

    public static BFalse getInstance()
    {
        return instance;
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitBFalse(this);
    }

    @Override
    public boolean isHold()
    {
        return false;
    }

    @Override
    public boolean isClosed()
    {
        return true;
    }

    @Override
    public Predicate toPredicate()
    {
        return AData.ff.makeLiteralPredicate(Formula.BFALSE, null);
    }

}
