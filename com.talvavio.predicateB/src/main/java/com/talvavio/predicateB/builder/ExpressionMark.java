/*
 * Provides marker objects that stand in for expressions inside the predicate builder and are told
 * apart by identity alone. Writing stores each marker as a small integer code, and reading maps
 * that code back to the shared instance, so identity tests still hold after a round trip. None of
 * the expression operations is meant to run on a marker.
 */
package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

/**
 * Expression utilisée comme marque de traitement dans le PredicateBuilder
 * 
 * Pas utilisable par les clients
 * 
 * 
 */
public class ExpressionMark implements IExpression
{

    /**
     * Marque d'expression
     */
    public static final ExpressionMark mark = new ExpressionMark();
    /**
     * The private constructor is only called for these three constants.
     */
    public static final ExpressionMark closure1 = new ExpressionMark();
    public static final ExpressionMark rel = new ExpressionMark();
    /**
     * Because this field is not final, code 3 on reading and the identity test on writing both use
     * whatever it holds at that moment.
     */
    public static IExpression fnc; // Rendu Mutable ici.

    private ExpressionMark()
    {

    }

    /**
     * Maps code 0 to mark, 1 to closure1, 2 to rel and 3 to fnc, then passes that shared instance
     * to replaceByInstance in place of the object being built; any other code raises an
     * IOException.
     */
    public ExpressionMark(IPredicateBReader reader) throws IOException
    {
	int code = reader.readInt();
	IExpression value = null;
	switch (code)
	{
	case 0:
	    value = ExpressionMark.mark;
	    break;
	case 1:
	    value = ExpressionMark.closure1;
	    break;
	case 2:
	    value = ExpressionMark.rel;
	    break;
	case 3:
	    value = ExpressionMark.fnc;
	    break;
	default:
	    throw new IOException("Corrupted stream: Unknown ExpressionMark");

	}
	reader.replaceByInstance(value);
    }

    @Override
    public void writeFields(IPredicateBWriter writer) throws IOException
    {
	// Inverse of the reading constructor: rel, for example, is written as 2, and an object that is
	// none of the four fields is refused.
	int id = -1;
	if( this == ExpressionMark.mark)
	    id = 0;
	else if( this == ExpressionMark.closure1)
	    id = 1;
	else if( this == ExpressionMark.rel)
	    id = 2;
	else if( this == ExpressionMark.fnc)
	    id = 3;
	else
	    throw new IOException("Trying to save unknown maker");
	writer.writeInt(id);
    }

    @Override
    public IExpression getImmutableValue()
    {
	// Like the methods below, this only trips when assertions are enabled; otherwise it returns a
	// neutral value such as null, false or 0.
	assert(false);
	return null;
    }

    @Override
    public IExpression getMutableValue()
    {
	assert(false);
	return null;
    }

    @Override
    public boolean isConstant()
    {
	assert(false);
	return false;
    }

    @Override
    public boolean isFiniteSet()
    {
	assert(false);
	return false;
    }

    @Override
    public void addDataListener(IDataListener l)
    {
	assert(false);

    }

    @Override
    public void removeDataListener(IDataListener l)
    {
	assert(false);
    }

    @Override
    public void accept(IDataVisitor visitor)
    {
	assert(false);
    }

    @Override
    public boolean isClosed()
    {
	assert(false);
	return false;
    }

    @Override
    public boolean equalsB(IExpression expr)
    {
	assert(false);
	return false;
    }

    @Override
    public int compareTo(IExpression o)
    {
	assert(false);
	return 0;
    }

    @Override
    public Expression toExpression()
    {
	assert(false);
	return null;
    }
}
