/*
 * Marker predicate for the predicate builder that carries no state: it writes no fields, and its
 * reading constructor reads none.
 */
package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Predicate;

/**
 * Prédicat utilisé comme marque de traitement dans le PredicateBuilder
 * 
 * Pas utilisable par les clients
 * 
 */
public class PredMark extends Object implements IPredicate
{
    private static final long serialVersionUID = -5187766423228407489L;

    /**
     * The constructor is public, so each call makes a new, distinct marker.
     */
    public PredMark()
    {

    }

    public PredMark(IPredicateBReader reader) throws IOException
    {

    }

    @Override
    public void writeFields(IPredicateBWriter writer) throws IOException
    {
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor)
    {
	// This only trips with assertions enabled; otherwise this method and the similar ones below do
	// nothing or return false.
	assert (false);
    }

    @Override
    public void addDataListener(IDataListener l)
    {
	assert (false);
    }

    @Override
    public void removeDataListener(IDataListener l)
    {
	assert (false);
    }

    @Override
    public boolean isConstant()
    {
	assert (false);
	return false;
    }

    @Override
    public boolean isHold()
    {
	assert (false);
	return false;
    }

    /**
     * The one query answered without an assertion; it always reports false.
     */
    @Override
    public boolean isClosed()
    {
	return false;
    }

	/**
	 * Throws every time, whether or not assertions are enabled.
	 */
	@Override
	public Predicate toPredicate() {
		throw new UnsupportedOperationException() ;
	}
}
