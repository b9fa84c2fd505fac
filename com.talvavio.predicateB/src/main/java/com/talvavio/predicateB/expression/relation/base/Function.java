/*
 * Holds a finite function as a map from constant argument expressions to constant value
 * expressions. The map is a TreeMap ordered by ExpressionComparator, so each argument has at most
 * one value. Membership, domain, range, images, random subsets and filtering are all answered from
 * that map, and iteration turns each entry into a Mapplet pair in comparator order. The object
 * reports itself constant and returns itself as both its mutable and its immutable value, so
 * entries added through addElt are seen by every holder. Serialization writes the entry count,
 * then the key and value of each entry.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;
import com.talvavio.predicateB.utils.RandomUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class Function<E extends IExpression<E>, F extends IExpression<F>> extends ABSet<IMapplet<E, F>>
		implements IFunction<E, F>, IDataListener {

	Random random = new Random();
	/**
	 * Keys are matched with ExpressionComparator rather than equals, so two arguments it ranks
	 * equal share one entry.
	 */
	private TreeMap<IExpression<E>, IExpression<F>> map = new TreeMap<>(new ExpressionComparator());

	public Function() {
		super();
	}

	public Function(TreeMap<IExpression<E>, IExpression<F>> map) {
		super();
		// Stores the given map itself, not a copy, so later changes made through either reference
		// are shared. That map's comparator then governs lookups.
		this.map = map;
	}

	/**
	 * Méthode permettant d'initialiser un objet Function à l'aide d'un lecteur
	 * 
	 * @param reader
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public Function(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// The count comes first, matching writeFields, and each key is read before its value.
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			IExpression<E> k = (IExpression<E>) reader.readObject();
			IExpression<F> v = (IExpression<F>) reader.readObject();
			this.map.put(k, v);
		}
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeInt(this.map.size());
		for (IExpression<E> k : this.map.keySet()) {
			writer.writeObject(k);
			writer.writeObject(this.map.get(k));
		}
	}

	public void addElt(IExpression<E> x, IExpression<F> y) {
		assert x != null;
		assert y != null;
		assert x.isConstant();
		assert y.isConstant();
		// Adding an argument that is already present replaces its previous value, which keeps the
		// relation a function.
		this.map.put(x, y);
	}

	@Override
	public boolean includes(ISet<IMapplet<E, F>> S) {
		// An empty S gives true; otherwise the loop stops at the first pair that is not in this
		// function.
		boolean result = true;
		for (IExpression<IMapplet<E, F>> e : S) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			result = this.contains(e);
			if (result == false)
				break;
		}
		return result;
	}

	@Override
	public BigInteger card() {
		return BigInteger.valueOf(this.map.size());
	}

	@Override
	public ISet<F> getRan() {
		return new EnumeratedBSet<F>(this.map.values());
	}

	@Override
	public ISet<E> getDom() {
		return new EnumeratedBSet<E>(this.map.keySet());
	}

	@Override
	public IExpression<F> image(IExpression<E> x) {
		return this.map.get(x);
	}

	@Override
	public ISet<IMapplet<E, F>> anySubSet() {
		// Keeps each entry on an independent coin flip, so any subset of the pairs can come back,
		// including the empty one and the whole function.
		Function<E, F> result = new Function<E, F>();
		for (IExpression<E> x : this.map.keySet()) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			IExpression<F> y = this.map.get(x);
			if (this.random.nextBoolean())
				result.addElt(x, y);
		}
		return result;
	}

	@Override
	public IExpression<IMapplet<E, F>> anyElt() {
		// Callers must make sure the function is non-empty; this check only runs when assertions
		// are enabled.
		assert this.map.size() != 0;
		Entry<IExpression<E>, IExpression<F>> e = RandomUtils.any(this.map.entrySet());
		return new Mapplet<E, F>(e.getKey(), e.getValue());
	}

	@Override
	public int compareTo(IExpression<ISet<IMapplet<E, F>>> o) {
		throw new InfiniteSetError("Not implemented");
	}

	@Override
	public ISet<IMapplet<E, F>> getImmutableValue() {
		// Both value accessors return this same object, so holders see any later addElt calls;
		// neither gives a separate snapshot.
		return this;
	}

	@Override
	public ISet<IMapplet<E, F>> getMutableValue() {
		return this;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public void change() {
		this.fireChange();
	}

	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		// The image of a single argument is a one-element set holding its value, or an empty set
		// if the argument has no entry.
		TreeSet<IExpression<F>> s = new TreeSet<IExpression<F>>(new ExpressionComparator());
		if (this.map.containsKey(x))
			s.add(this.map.get(x));
		return new EnumeratedBSet<F>(s);
	}

	@Override
	public <M extends IMatcher<IMapplet<E, F>>> IExpression<IMapplet<E, F>> anyEltMatch(M m) {
		// Scans every pair and keeps the last match in iteration order; returns null if nothing
		// matches.
		IExpression<IMapplet<E, F>> result = null;
		for (IExpression<IMapplet<E, F>> e : this) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			if (m.match(e))
				result = e;
		}
		return result;
	}

	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m) {
		TreeSet<IExpression<IMapplet<E, F>>> set = new TreeSet<IExpression<IMapplet<E, F>>>(new ExpressionComparator());
		for (IExpression<IMapplet<E, F>> e : this) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			// Stores the immutable value of each matching pair in a set ordered by the comparator.
			if (m.match(e))
				set.add(e.getImmutableValue());
		}
		return new EnumeratedBSet<IMapplet<E, F>>(set);
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer("{");
		boolean first = true;
		for (IExpression<IMapplet<E, F>> m : this) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			if (!first)
				result.append(", ");
			first = false;
			result.append(m);
		}
		result.append("}");
		return result.toString();
	}

	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		// Images go into a comparator-ordered set, so shared values appear once. For example, with
		// 1↦a, 2↦a, 3↦b and X = {1, 2, 4}, the result is {a}, because 4 has no entry.
		TreeSet<IExpression<F>> result = new TreeSet<IExpression<F>>(new ExpressionComparator());
		for (IExpression<E> x : X.getMutableValue()) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
			IExpression<F> y = this.map.get(x);
			if (y != null) {
				result.add(y.getImmutableValue());
			}
		}
		return new EnumeratedBSet<F>(result);
	}

	/**
	 * 
	 * @see com.talvavio.predicateB.expression.base.ISet#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	/**
	 * 
	 * @see com.talvavio.predicateB.expression.base.ISet#isClosed()
	 */
	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitFunction(this);
	}

	/**
	 * 
	 * @see com.talvavio.predicateB.expression.base.ISet#contains(com.talvavio.predicateB.expression.base.IExpression)
	 */
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		assert elt != null : "Invalid parameter";
		IMapplet<E, F> v = elt.getMutableValue();
		// Looks up the pair's argument, then compares the stored value with the pair's right part
		// using equalsB; an argument with no entry gives false.
		IExpression<F> y = this.map.get(v.getLeft());
		if ((y != null) && y.equalsB(elt.getMutableValue().getRight())) {
			return true;
		}
		return false;
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> iterator() {
		// All three iterators walk the entries in the map's comparator order; the random iterator
		// does not shuffle.
		return new FunctionIterator();
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getAscendingIterator() {
		return new FunctionIterator();
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator() {
		return new FunctionIterator();
	}

	public Expression toExpression() {
		// Builds a set extension holding one maplet expression per entry, in key order.
		Collection<Expression> expressions = new ArrayList<Expression>();
		for (Entry<IExpression<E>, IExpression<F>> m : this.map.entrySet()) {
			expressions.add(ff.makeBinaryExpression(Expression.MAPSTO, m.getKey().toExpression(), m.getValue().toExpression(), null));
		}
		return ff.makeSetExtension(expressions, null);
	}

	public class FunctionIterator implements Iterator<IExpression<IMapplet<E, F>>> {

		private final Iterator<Entry<IExpression<E>, IExpression<F>>> iterator;

		public FunctionIterator() {
			this.iterator = Function.this.map.entrySet().iterator();
		}

		@Override
		public boolean hasNext() {
			return this.iterator.hasNext();
		}

		@Override
		public IExpression<IMapplet<E, F>> next() {
			// Each call wraps the entry in a new Mapplet and leaves the map unchanged.
			Entry<IExpression<E>, IExpression<F>> entry = this.iterator.next();
			return new Mapplet<E, F>(entry.getKey(), entry.getValue());
		}

		@Override
		public void remove() {
			assert false;

		}

	}
}
