/*
 * Represents a relation whose pairs are mapplet expressions that can change after construction. It
 * listens to every element, and each element change clears the cached Relation and notifies this
 * object's own listeners. Queries call createRelation to rebuild the cache from current values
 * when needed, then delegate to it. isEmpty, getMutableValue, isConstant, isFiniteSet, isClosed
 * and toExpression work without the cache. getImmutableValue hands out the cache itself.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.gallavan.core.ast.Expression;

public class MutableRelation<E extends IExpression<E>,F extends IExpression<F>> extends ABSet<IMapplet<E, F>> implements IRelation<E,F>,IDataListener {

	private final Collection<IExpression<IMapplet<E, F>>> elts;
	/**
	 * Lazily built snapshot of the elements' values; it is null until first needed and after each
	 * change.
	 */
	private Relation<E,F> relation;
	
	public MutableRelation(Collection<IExpression<IMapplet<E, F>>> elts) {
		this.elts = elts;
		for(IExpression<IMapplet<E, F>> m: elts ) {
			m.addDataListener(this);
		}
	}
	
	/**
	 * Reads a count followed by the elements, as writeFields writes them, and listens to each
	 * element once it is added.
	 */
	@SuppressWarnings("unchecked")
	public MutableRelation(IPredicateBReader reader) throws IOException,
			ClassNotFoundException {
		final int count = reader.readInt();
		this.elts = new ArrayList<IExpression<IMapplet<E, F>>>(count);
		for(int i=0; i<count; i++) {
			final IExpression<IMapplet<E, F>> elt = (IExpression<IMapplet<E, F>>)reader.readObject();
			this.elts.add(elt);
			elt.addDataListener(this);
		}
	}
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException{
		writer.writeInt(this.elts.size());
		for(IExpression<IMapplet<E, F>> e : this.elts) {
			writer.writeObject(e);
		}
	}
	
	/**
	 * Rebuilds only when the cache is null. Pairs are copied as immutable values, so later element
	 * changes reach the cache only through change. Cancellation can interrupt the build partway
	 * through.
	 */
	private void createRelation() {
		if(this.relation==null) {
			this.relation = new Relation<E,F>();
			for(IExpression<IMapplet<E, F>> m: this.elts ) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				this.relation.addValue(m.getMutableValue().getLeft().getImmutableValue(), m.getMutableValue().getRight().getImmutableValue());
			}			
		}
	}
	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		this.createRelation();
		this.relation.accept(visitor);
	}
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m) {
		this.createRelation();
		return this.relation.allElt(m);
	}
	@Override
	public IExpression<IMapplet<E, F>> anyElt() {
		this.createRelation();
		return this.relation.anyElt();
	}
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> IExpression<IMapplet<E, F>> anyEltMatch(M m) {
		this.createRelation();
		return this.relation.anyEltMatch(m);
	}
	@Override
	public ISet<IMapplet<E, F>> anySubSet() {
		this.createRelation();
		return this.relation.anySubSet();
	}
	@Override
	public BigInteger card() {
		this.createRelation();
		return this.relation.card();
	}
	@Override
	public int compareTo(IExpression<ISet<IMapplet<E, F>>> o) {
		this.createRelation();
		return this.relation.compareTo(o);
	}
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		this.createRelation();
		return this.relation.contains(elt);
	}
	@Override
	public boolean equalsB(IExpression<ISet<IMapplet<E, F>>> expr) {
		this.createRelation();
		return this.relation.equalsB(expr);
	}
	@Override
	public ISet<E> getDom() {
		this.createRelation();
		return this.relation.getDom();
	}
	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		this.createRelation();
		return this.relation.getImSet(X);
	}
	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		this.createRelation();
		return this.relation.getImSetSingleton(x);
	}
	@Override
	public ISet<F> getRan() {
		this.createRelation();
		return this.relation.getRan();
	}
	@Override
	public boolean includes(ISet<IMapplet<E, F>> s) {
		this.createRelation();
		return this.relation.includes(s);
	}
	/**
	 * Checks the raw element collection and never builds the cache.
	 */
	@Override
	public boolean isEmpty() {
		if(this.elts.size()==0)
			return true;
		return false;
	}
	/**
	 * Returns the cached Relation object, which change later replaces with a new one rather than
	 * modifying.
	 */
	@Override
	public ISet<IMapplet<E, F>> getImmutableValue() {
		this.createRelation();
		return this.relation;
	}
	/**
	 * The mutable view is this object, so reads made through it always rebuild from the current
	 * elements.
	 */
	@Override
	public ISet<IMapplet<E, F>> getMutableValue() {
		return this;
	}
	/**
	 * Always non-constant, because the elements can change.
	 */
	@Override
	public boolean isConstant() {
		return false;
	}
	@Override
	public boolean isFiniteSet() {
		return true;
	}
	@Override
	public boolean isClosed() {
		boolean result =true;
		for (final IExpression<?> e:this.elts) {
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if (!e.isClosed()) {
				result= false;
				break;
			}
		}
		return result;
	}
	/**
	 * Unlike the function variant, this clears the cache and notifies listeners every time, even
	 * when no cache had been built.
	 */
	@Override
	public void change() {
		this.relation=null;
		this.fireChange();
	}
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> iterator() {
		this.createRelation();
		return this.relation.iterator();
	}
	
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getAscendingIterator() {
		this.createRelation();
		return this.relation.iterator();
	}
	
	/**
	 * Uses the cached relation's ordinary iterator, so the order matches iterator() rather than
	 * being random.
	 */
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator() {
		this.createRelation();
		return this.relation.iterator();
	}
	/**
	 * Built from the elements' expressions in collection order, independent of the cache.
	 */
	@Override
	public Expression toExpression(){
	    Collection<Expression> expressions = new ArrayList<Expression>();
	    for(IExpression<?> e : this.elts){
			expressions.add(e.toExpression());
		}
		return ff.makeSetExtension(expressions, null);
	}

	
}// class
