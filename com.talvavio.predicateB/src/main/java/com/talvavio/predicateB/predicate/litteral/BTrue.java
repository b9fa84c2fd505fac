/*
 * Models the constant true predicate as one shared object. getInstance and the reader constructor
 * both refer to the same static instance. isHold always answers true, isClosed always answers
 * true, and toPredicate rebuilds it as a literal true formula.
 */
package com.talvavio.predicateB.predicate.litteral;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class BTrue extends Litteral
{

    private static final long serialVersionUID = 6062595003881692163L;

    /**
     * Built during class initialisation, so it already exists when getInstance or the reader
     * constructor first reaches it.
     */
    private final static BTrue instance = new BTrue();

    private BTrue()
    {}

    /**
     * Nothing is read because the class has no fields. The reader receives the shared instance,
     * and the object being built holds no state of its own.
     */
    public BTrue(IPredicateBReader reader) throws IOException
    {
        reader.replaceByInstance(instance);
    }

    @Override
    public void writeFields(IPredicateBWriter writer) throws IOException
    {
        // nil to write for a singleton object
    }

    public static BTrue getInstance()
    {
        return instance;
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
        visitor.visitBTrue(this);
    }

    @Override
    public boolean isHold()
    {
        return true;
    }

    @Override
    public boolean isClosed()
    {
        return true;
    }

    @Override
    public Predicate toPredicate()
    {
        return AData.ff.makeLiteralPredicate(Formula.BTRUE, null);
    }

}
