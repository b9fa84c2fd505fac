/*
 * Represents the empty set: every query answers as for a set with no elements, and all iterators
 * are one shared iterator that has no elements. A shared instance with a null type exists for
 * reading: the reader constructor asks the reader to substitute it, so read empty sets carry no
 * type. Directly constructed sets keep the type they were given for toExpression. Nothing is
 * written when serializing, and listeners are not stored.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Type;

public class EmptySet<E extends IExpression<E>> extends AData implements ISet<E> {
	/**
	 * Created with a null type, so toExpression on this instance passes null as the type.
	 */
	private static final EmptySet setInstance = new EmptySet<>((Type)null);
	private static final EmptySetIterator iteratorInstance = new EmptySetIterator();
	private final  Type type;

	/**
	 *
	 * @param type c'est l'objet représentant le Type de l'expression, utilisé
	 * par toExpression ; il est possible de passer null
	 */
	public EmptySet(Type type) {
		this.type = type;
	}

	/**
	 *  lecture : l'objet lu est remplacé par l'instance partagée
	 * @param reader
	 * @throws IOException
	 */
	public EmptySet(IPredicateBReader reader) throws IOException {
		// The object under construction is replaced by the shared instance; type is assigned only
		// because the field is final.
		reader.replaceByInstance(EmptySet.setInstance);
		this.type = null;// inutilisé car replaceByInstance
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
	}

	public static EmptySet getInstance() {
		return EmptySet.setInstance;
	}

	@Override
	public boolean contains(IExpression<E> elt) {
		return false;
	}

	/**
	 * The empty set includes s only when s is itself empty.
	 */
	@Override
	public boolean includes(ISet<E> s)
	{
		assert s != null;
		return s.isEmpty();
	}


	@Override
	public BigInteger card() {
		return BigInteger.ZERO;
	}

	@Override
	public ISet<E> anySubSet() {
		return this;
	}

	@Override
	public IExpression<E> anyElt() throws EmptySetException {
		throw new EmptySetException();
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	/**
	 * default implementation
	 */
	@Override
	public void addDataListener(IDataListener l) {
	}

	@Override
	public  ISet<E> getImmutableValue() {
		return this;
	}

	@Override
	public ISet<E> getMutableValue() {
		return this;
	}

	@Override
	public int compareTo(IExpression<ISet<E>> o) {
		// Returns 0 when the other set has card zero and -1 otherwise, never a positive value.
		// Calling card on the other set may require computing its contents.
		if (o.getMutableValue().card().equals(BigInteger.ZERO)) {
			return 0;
		}
	return -1;
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public String toString() {
		return "{}";
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {

		visitor.visitEmptySet(this);	}

	@Override
	public Iterator<IExpression<E>> iterator() {
		return iteratorInstance;
	}

	@Override
	public <F extends IMatcher<E>> ISet<E> allElt(F m) {
		return this;
	}

	/**
	 * Returns null when nothing matches, while anyElt throws EmptySetException.
	 */
	@Override
	public <F extends IMatcher<E>> IExpression<E> anyEltMatch(F m) {
		return null;
	}

	private static class EmptySetIterator implements  Iterator {
		public EmptySetIterator() {

		}

		@Override
		public boolean hasNext() {
			return false;
		}

		/**
		 * There is never a current element, so there is nothing to remove.
		 */
		@Override
		public void remove() {

		}

		@Override
		public Object next() {
			// With assertions disabled this returns null.
			assert false;
		    return null; 
		}
	}
	/**
	 * Equal to any set whose mutable value is empty, whatever its type or class.
	 */
	@Override
	public boolean equalsB(IExpression<ISet<E>> expr) {
		return expr.getMutableValue().isEmpty();
	}

	@Override
	public Iterator<IExpression<E>> getAscendingIterator() {
		  return iteratorInstance; 
	}

	@Override
	public Iterator<IExpression<E>> getRandomIterator() {
		return iteratorInstance;
	}

	@Override
	public Expression toExpression() {
		// Passes the stored type, which is null for the shared instance and for read sets.
		return ff.makeEmptySet(this.type ,null);

	}
}
