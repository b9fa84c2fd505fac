/*
 * Represents a function whose pairs are mapplet expressions that can change after construction.
 * Registering as a listener on every element means any element change reaches change(), which
 * drops the cached Function so that the next query rebuilds it from current values. Most queries
 * first call createFunction and then delegate to the cache. isEmpty, isConstant, isFiniteSet,
 * isClosed and toExpression read elts directly and never build it.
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

public class MutableFunction<E extends IExpression<E>,F extends IExpression<F>>  extends ABSet<IMapplet<E, F>> implements IFunction<E,F>,IDataListener {
	private final Collection<IExpression<IMapplet<E, F>>> elts;
	/**
	 * Lazily built snapshot of the elements' current values; it is null until the first delegating
	 * query and again after each change.
	 */
	private Function<E,F> function;
	
	public MutableFunction(Collection<IExpression<IMapplet<E, F>>> elts) {
		this.elts = elts;
		// Registration is what lets element updates invalidate the cache.
		for(IExpression<IMapplet<E, F>> m: elts ) {
			m.addDataListener(this);
		}
	}
	
	/**
	 * Reads a count followed by that many elements, matching writeFields, and registers on each
	 * element as it is read.
	 */
	@SuppressWarnings("unchecked")
	public MutableFunction(IPredicateBReader reader) throws IOException,
			ClassNotFoundException {
		final int count = reader.readInt();
		this.elts = new ArrayList<IExpression<IMapplet<E, F>>>(count);
		for(int i=0; i<count; i++) {
			final IExpression<IMapplet<E, F>> elt=(IExpression<IMapplet<E, F>>)reader.readObject();
			elt.addDataListener(this);
			this.elts.add(elt);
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
	 * Builds the cache only when it is absent. The pairs are stored as immutable values, so the
	 * cache does not follow later element changes by itself; invalidation through change is
	 * needed. The build can be interrupted by cancellation partway through.
	 */
	private void createFunction() {
		if(this.function==null) {
			this.function = new Function<E,F>();
			for(IExpression<IMapplet<E, F>> m: this.elts ) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				this.function.addElt(m.getMutableValue().getLeft().getImmutableValue(), m.getMutableValue().getRight().getImmutableValue());
			}			
		}
	}
	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		this.createFunction();
		this.function.accept(visitor);
	}
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m) {
		this.createFunction();
		return this.function.allElt(m);
	}
	@Override
	public IExpression<IMapplet<E, F>> anyElt() {
		this.createFunction();
		return this.function.anyElt();
	}
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> IExpression<IMapplet<E, F>> anyEltMatch(M m) {
		this.createFunction();
		return this.function.anyEltMatch(m);
	}
	@Override
	public ISet<IMapplet<E, F>> anySubSet() {
		this.createFunction();
		return this.function.anySubSet();
	}
	@Override
	public BigInteger card() {
		this.createFunction();
		return this.function.card();
	}
	@Override
	public int compareTo(IExpression<ISet<IMapplet<E, F>>> o) {
		this.createFunction();
		return this.function.compareTo(o);
	}
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		this.createFunction();
		return this.function.contains(elt);
	}
	@Override
	public boolean equalsB(IExpression<ISet<IMapplet<E, F>>> expr) {
		this.createFunction();
		return this.function.equalsB(expr);
	}
	@Override
	public ISet<E> getDom() {
		this.createFunction();
		return this.function.getDom();
	}
	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		this.createFunction();
		return this.function.getImSet(X);
	}
	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		this.createFunction();
		return this.function.getImSetSingleton(x);
	}
	@Override
	public ISet<F> getRan() {
		this.createFunction();
		return this.function.getRan();
	}
	@Override
	public IExpression<F> image(IExpression<E> x) {
		this.createFunction();
		return this.function.image(x);
	}
	@Override
	public boolean includes(ISet<IMapplet<E, F>> S) {
		this.createFunction();
		return this.function.includes(S);
	}
	/**
	 * Checks the raw element count, so no cache is built.
	 */
	@Override
	public boolean isEmpty() {
		if(this.elts.size()==0)
			return true;
		return false;
	}
	/**
	 * Always reported non-constant, whatever the elements are, because they can change.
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
	 * Clears the cache and notifies listeners only when a cache existed, so repeated changes
	 * before the next rebuild produce one notification.
	 */
	@Override
	public void change() {
		if(this.function !=null) {
			this.function = null;
			this.fireChange();
		}
	}
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> iterator() {
		this.createFunction();
		return this.function.iterator();
	}
	
	/**
	 * Gives the same iterator as iterator().
	 */
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getAscendingIterator() {
		this.createFunction();
		return this.function.iterator();
	}
	
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator() {
		return null;
	}	
	/**
	 * Built from each element's own expression in collection order, not from the cached values.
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
