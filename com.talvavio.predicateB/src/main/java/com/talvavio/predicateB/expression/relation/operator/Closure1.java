/*
 * Represents the transitive closure of a relation whose pairs join one type to itself, without
 * building that closure: the base relation expression is kept and each query follows successor
 * links through it. Membership and image queries run a worklist search over direct successors.
 * Iteration yields pairs layer by layer, each layer holding pairs one step further than the one
 * before it. createSet throws InfiniteSetError instead of materializing the set, and constancy,
 * finiteness and closedness are delegated to the base relation, on which both constructors
 * register this object as a data listener.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class Closure1<E extends IExpression<E>> extends ADeferredSet<IMapplet<E,E>> implements IRelation<E,E>, IDataListener {
	/**
	 * Queried again by every method; nothing derived from it is cached in this object.
	 */
	protected final IExpression<ISet<IMapplet<E,E>>> relation;
	
	// Enumerates the closure layer by layer: Gi is the layer being iterated,
	// Gj collects the new pairs reachable one step further.
	private class ClosureIterator implements Iterator<IExpression<IMapplet<E,E>>> {	
		/**
		 * Every pair returned so far; together with Gi it keeps already produced pairs out of Gj.
		 */
		Relation<E,E> result = new Relation<>();
		IExpression<ISet<IMapplet<E,E>>> Gi;
		/**
		 * Gj starts empty and becomes the next Gi once Gi's iterator is exhausted.
		 */
		Relation<E,E> Gj;
		Iterator<IExpression<IMapplet<E,E>>> iteGi;
		
		private ClosureIterator() {
			// The first layer is the base relation itself, the paths of length one.
			Gi = relation;
			Gj = new Relation<>();
			iteGi = relation.getMutableValue().iterator();
		}
		
		@Override
		public boolean hasNext() {
			// Layers switch only inside hasNext, so hasNext must be called before next at each
			// layer boundary; iteration ends when a freshly swapped-in layer is empty.
			if(!iteGi.hasNext()) {
				iteGi = Gj.getMutableValue().iterator();
				Gi = Gj;
				Gj = new Relation<>();
			} 
			return iteGi.hasNext();
		}
		
		@Override
		public IExpression<IMapplet<E, E>> next() {
			// For a returned pair x↦y, each base pair y↦z gives a candidate x↦z for the next
			// layer: with {1↦2, 2↦3, 3↦4}, layer one returns the three pairs and queues 1↦3 and
			// 2↦4, then layer two queues 1↦4.
			final IExpression<IMapplet<E, E>> res = iteGi.next();
			
			final IExpression<E> x = res.getMutableValue().getLeft();
			final IExpression<E> y = res.getMutableValue().getRight();

			result.addValue(x, y);
			final IVariable<E> v = new Variable<>("clocureTmp", null);
			final IMatcher<IMapplet<E,E>> matcher = new MappletMatcher<>(new SimpleMatcher<>(y), new FreeMatcher<>(v));
			final ISet<IMapplet<E,E>> succCur = relation.getMutableValue().allElt(matcher);
			for(final IExpression<IMapplet<E, E>> m : succCur) {	
				final Mapplet<E, E> nm = new Mapplet<>(x, m.getMutableValue().getRight());
				// Candidates already in the current layer or already returned are not queued, and
				// because Gj is a Relation a pair found twice within the next layer is stored
				// once.
				if(!Gi.getMutableValue().contains(nm) && !result.contains(nm)) {
					Gj.addValue(x, m.getMutableValue().getRight());	
				}
			}
			return res;
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	public Closure1(final IExpression<ISet<IMapplet<E, E>>> relation) {
		assert(relation != null);
		this.relation = relation;
		// The deserializing constructor registers for the same change notifications.
		relation.addDataListener(this);
	}
	
	@SuppressWarnings("unchecked")
	public Closure1(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Reads the single object writeFields writes, the base relation.
		this.relation = (IExpression<ISet<IMapplet<E, E>>>) reader.readObject();
		relation.addDataListener(this);
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(relation);
	}

	@Override
	protected ISet<IMapplet<E, E>> createSet() {
		// The closure is not materialized; callers go through the query methods or the iterator.
		throw new InfiniteSetError("Closure1, cannot create set");
	}
	
	@Override
	public ISet<E> getDom() {
		// Every path starts with a base pair, so the closure's domain equals the base relation's
		// domain and one scan of the base is enough.
		final TreeSet<IExpression<E>> s = new TreeSet<>(new ExpressionComparator());
		for(final IExpression<IMapplet<E,E>> m : relation.getMutableValue()) {
			s.add(m.getMutableValue().getLeft());
		}
		return new EnumeratedBSet<>(s);
	}
	
	@Override
	public ISet<E> getRan() {
		// Likewise every path ends with a base pair, so the range equals the base range.
		final TreeSet<IExpression<E>> s = new TreeSet<>(new ExpressionComparator());
		for(final IExpression<IMapplet<E,E>> m : relation.getMutableValue()) {
			s.add(m.getMutableValue().getRight());
		}
		return new EnumeratedBSet<>(s);
	}
	
	@SuppressWarnings("unchecked")
	private TreeSet<E> getSucc(final IExpression<E> x) {
		assert(x != null);
		final TreeSet<E> result = new TreeSet<>(new ExpressionComparator());
		if(relation.getMutableValue() instanceof IRelation<?, ?>) {
			for(final IExpression<E> succ :((IRelation<E,E>) relation.getMutableValue()).getImSetSingleton(x).getMutableValue()) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				result.add(succ.getImmutableValue());
			}
			return result;
		} else {
			final IVariable<E> v =new Variable<>("clocureTmp", null);
			final IMatcher<IMapplet<E,E>> matcher = new MappletMatcher<>(new SimpleMatcher<>(x), new FreeMatcher<>(v));
			final ISet<IMapplet<E,E>> tmp = relation.getMutableValue().allElt(matcher);
			for(final IExpression<IMapplet<E, E>> m : tmp) {
				if(EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				final IExpression<E> y = m.getMutableValue().getRight();
				result.add(y.getMutableValue());
			}
			return result;
		}
	}
	
	@Override
	public boolean contains(final IExpression<IMapplet<E, E>> elt) {
		final IExpression<E> x = elt.getMutableValue().getLeft();
		final IExpression<E> y = elt.getMutableValue().getRight();
		
		// Worklist search: the direct successors are checked first, then the successors of each
		// element not yet expanded, until y is met or nothing new is reachable; for {1↦2, 2↦3},
		// contains(1↦3) expands 2 and finds 3.
		final TreeSet<E> imX = getSucc(x);
		if(imX.contains(y)) {
			return true;
		}
		final TreeSet<IExpression<E>> todo = new TreeSet<>(new ExpressionComparator());
		todo.addAll(imX);
		final TreeSet<IExpression<E>> done = new TreeSet<>(new ExpressionComparator());
		while(!todo.isEmpty()) {	
			if(EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			// Takes the smallest pending element; the done set stops cycles from looping, so {1↦2,
			// 2↦1} answers false for 1↦3 once 2 and 1 have been expanded.
			final IExpression<E> cur = todo.first();
			todo.remove(cur);
			done.add(cur);
			for(final IExpression<E> e : getSucc(cur)) {
				if(e.equalsB(y)) {
					return true;
				}
				if(!done.contains(e)) {
					todo.add(e);
				}
			}
		}
		return false;
	}
	
	@Override
	public ISet<E> getImSetSingleton(final IExpression<E> x) {
		// One variable v is shared by the matcher and set to each pending element before the
		// query, so the same matcher serves every step.
		final IVariable<E> v =new Variable<>("clocureTmp", null);
		final IMatcher<IMapplet<E,E>> matcher = new MappletMatcher<>(new SimpleMatcher<>(v), new FreeMatcher<>(new Variable<E>("clocureTmp", null)));
		final TreeSet<IExpression<E>> result = new TreeSet<>(new ExpressionComparator());
		
		final TreeSet<IExpression<E>> todo = new TreeSet<>(new ExpressionComparator());
		// x is in the result only if some path leads back to it: over {1↦2, 2↦1} the image of 1 is
		// {1, 2}, and over {1↦2} it is {2}.
		todo.add(x);
		
		while(!todo.isEmpty()) {
			final IExpression<E> cur = todo.first();
			todo.remove(cur);
			
			v.setValue(cur);
			final ISet<IMapplet<E,E>> succCur = relation.getMutableValue().allElt(matcher);
			for(final IExpression<IMapplet<E,E>> m : succCur) {
				final IExpression<E> y = m.getMutableValue().getRight();
				// result doubles as the visited set, so each element is expanded at most once.
				if(!result.contains(y)) {
					result.add(y);
					todo.add(y);
				}
			}
		}
		
		return new EnumeratedBSet<>(result);
	}
	
	@Override
	public ISet<E> getImSet(final IExpression<ISet<E>> X) {
		// Same search as getImSetSingleton, but started from every element of X at once and using
		// getSucc; an element of X appears in the result only when it is reachable from some
		// element of X.
		final TreeSet<IExpression<E>> result = new TreeSet<>(new ExpressionComparator());
		final TreeSet<E> todo = new TreeSet<>(new ExpressionComparator());
		for(final IExpression<E> e : X.getMutableValue()) {
			todo.add(e.getMutableValue());
		}
		while(!todo.isEmpty()) {
			final IExpression<E> cur = todo.first();
			todo.remove(cur);
			for(final E e : getSucc(cur)) {
				if(result.add(e)) {
					todo.add(e);
				}
			}
		}
		return new EnumeratedBSet<>(result);
	}
	
	@Override
	public boolean isConstant() {
		return relation.isConstant();
	}
	@Override
	public boolean isFiniteSet() {
		return relation.isFiniteSet();
	}
	@Override
	public boolean isClosed() {
		return relation.isClosed();
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitClosure1(this);
	}

	public  IExpression<ISet<IMapplet<E, E>>> getRelation() {
		return relation;
	}
	
	@Override
	public boolean isEmpty() {
		// The closure is empty exactly when the base relation is, since each base pair is itself
		// in the closure.
		return relation.getMutableValue().isEmpty();
	}

	@Override
	public ISet<IMapplet<E, E>> getImmutableValue() {
		// Wraps the base relation's immutable value in a new closure instead of enumerating pairs.
		return new Closure1<>(relation.getImmutableValue());
	}

	@Override
	public Iterator<IExpression<IMapplet<E, E>>> iterator() {
		return new ClosureIterator();
	}

	@Override 
	public <F extends IMatcher<IMapplet<E, E>>> ISet<IMapplet<E, E>> allElt(final F m) {
		final TreeSet<IExpression<IMapplet<E,E>>> result = new TreeSet<>(new ExpressionComparator());
		// Every pair of the closure is produced by the layered iterator and tested against m, so
		// the cost grows with the whole closure.
		for(final IExpression<IMapplet<E,E>> e : this) {
			if(m.match(e)) {
				result.add(e);
			}
		}
		return new EnumeratedBSet<>(result);
	}
	
	@Override
	public Expression toExpression() {
		// Rendered as the closure1 function applied to the base relation's expression, not as an
		// enumerated set.
		return ff.makeBinaryExpression(Expression.FUNIMAGE,
				ff.makeFreeIdentifier("closure1", null),
				relation.toExpression(), null);
	}
}
