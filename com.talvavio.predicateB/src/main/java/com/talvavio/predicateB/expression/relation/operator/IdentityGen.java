/*
 * Models an identity relation restricted to a set: the pair e|->e for each e of the operand set,
 * usable as a function whose image of x is x. Every query reads the operand's current value at
 * call time, and the iterators wrap the operand's iterators, building one pair per element. Its
 * expression form is the atomic KID_GEN with no operand. A subset is built by domain subtraction
 * over this relation.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.relation.base.IFunction;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.Iterator;

import org.gallavan.core.ast.Expression;

public class IdentityGen<E extends IExpression<E>> extends ABSet<IMapplet<E, E>> implements IFunction<E, E> {
	
	/**
	 * Operand set, serving as both the domain and the range.
	 */
	private final IExpression<ISet<E>> set;
	
	
	
	/**
	 * Maps each element e of the underlying iterator to the pair e |-> e.
	 */
	private class IdentityIterator implements Iterator<IExpression<IMapplet<E, E>>> {

		private final Iterator<IExpression<E>> iter;
		
		private IdentityIterator( Iterator<IExpression<E>> i) {
			this.iter = i;
		}
		
		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}
		
		@Override
		public IExpression<IMapplet<E, E>> next() {
			final IExpression<E> e = iter.next();
			return new Mapplet<E, E>(e, e);
		}

		@Override
		public void remove() {
			// Removal is not supported: with assertions enabled the call fails, otherwise it does
			// nothing.
			assert false;
		}
	}
	
	
	public IdentityGen(IExpression<ISet<E>> s) {
		assert s != null;
		this.set = s;
	}

	
	/**************************** Serialisation *******************************/ 
	public IdentityGen(IPredicateBReader reader ) throws IOException, ClassNotFoundException {
		// Only the operand set is serialized, matching what writeFields writes.
		this.set =  (IExpression<ISet<E>>) reader.readObject();
	}

	@Override
	public void writeFields( IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.set);
	}
	
	
	@Override
	public IExpression<E> image(IExpression<E> x) {
		// x is returned as given, with no check against the operand set.
		return x;
	}

	
	@Override
	public ISet<E> getDom() {	
		return set.getMutableValue();
	}

	
	@Override
	public ISet<E> getRan() {
		return set.getMutableValue();
	}
	
	
	@Override
	public ISet<E> getImSetSingleton(IExpression<E> x) {
		// The image of a single x is the one-element set {x}.
		return new EnumeratedBSet<E>(new IExpression[] { x });
	}
	

	@Override
	public ISet<E> getImSet(IExpression<ISet<E>> X) {
		return X.getMutableValue();
	}
	
	
	@Override
	public boolean contains(IExpression<IMapplet<E, E>> elt) {
		final IExpression<E> x = elt.getMutableValue().getLeft();
		final IExpression<E> y = elt.getMutableValue().getRight();
		// Membership needs x in the set and both sides equal: on the set {1,3}, 1|->1 is in, while
		// 1|->3 and 2|->2 are not.
		if ( set.getMutableValue().contains( x ) && x.equalsB(y)) {
			return true;
		}
		return false;
	}

	
	@Override
	public ISet<IMapplet<E, E>> anySubSet() {
		// Removes an arbitrary subset of the operand from this relation's domain: with the set
		// {1,2,3} and the subset {2}, the result holds 1|->1 and 3|->3.
		return new DomSub<E, E>( this.set.getMutableValue().anySubSet(), this);
	}

	
	
	@Override
	public IExpression<IMapplet<E, E>> anyElt() throws EmptySetException {
		// Throws EmptySetException when the operand set is empty, since the relation then has no
		// pair.
		final IExpression<E> e = set.getMutableValue().anyElt();
		return new Mapplet<E, E>(e, e);
	}

	
	@Override
	public boolean isEmpty() {
		return set.getMutableValue().isEmpty();
	}
	

	
	@Override
	public boolean isConstant() {
		return set.isConstant();
	}

	
	@Override
	public boolean isFiniteSet() {
		return set.isFiniteSet();
	}
	
	
	
	@Override
	public boolean isClosed() {
		return this.set.isClosed();
	}
	
	
	@Override
	public <V extends IDataVisitor> void accept( V visitor) {
		visitor.visitIdentityGen(this);
	}

	
	@Override
	public void change() {
		// Nothing is cached, so a change only needs to be forwarded to listeners.
		fireChange();		
	}
	
	
	@Override
	public Iterator<IExpression<IMapplet<E, E>>> iterator() {
		return new IdentityIterator(this.set.getMutableValue().iterator());
	}
	
	
	@Override
	public Iterator<IExpression<IMapplet<E, E>>> getAscendingIterator() {
		return new IdentityIterator(this.set.getMutableValue().getAscendingIterator());
	}
	
	
	@Override
	public Iterator<IExpression<IMapplet<E, E>>> getRandomIterator() {
		return new IdentityIterator(this.set.getMutableValue().getRandomIterator());
	}
	
	
	@Override
	public Expression toExpression() {
		// KID_GEN is atomic and carries no operand, so the operand set is not part of the produced
		// expression.
		return ff.makeAtomicExpression(Expression.KID_GEN, null);
	}	
}
