/*
 * Turns a relation into the function that maps each element of its domain to the set of that
 * element's images. createSet groups the relation's pairs by left element, so {1|->a, 1|->b,
 * 2|->a} becomes {1|->{a,b}, 2|->{a}}. contains and image instead compute the image set of a
 * single element directly from the relation, without building the whole function.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.relation.base.Function;
import com.talvavio.predicateB.expression.relation.base.IFunction;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class ImFnc<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<E, ISet<F>>> implements IFunction<E, ISet<F>>, IDataListener {
	
	/**
	 * Source relation whose pairs are grouped by left element.
	 */
	private final IExpression<ISet<IMapplet<E, F>>> relation;
	
	
	public ImFnc(IExpression<ISet<IMapplet<E, F>>> relation) {
		assert relation != null;
		this.relation = relation;
	}

	
	/**************************** Serialisation *******************************/ 
	public ImFnc(IPredicateBReader reader ) throws IOException, ClassNotFoundException {
		// Only the relation is serialized, matching what writeFields writes.
		this.relation =  (IExpression<ISet<IMapplet<E, F>>>) reader.readObject();
	}

	@Override
	public void writeFields( IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.relation);
	}
	
	@Override
	public boolean contains(IExpression<IMapplet<E, ISet<F>>> elt) {
		final IExpression<E> x = elt.getMutableValue().getLeft();
		final IExpression<ISet<F>> Y = elt.getMutableValue().getRight();
		final IExpression<ISet<F>> Y2 = image(x);
		// The candidate set is compared by value with the computed image, so any set with the same
		// elements as the image of x is accepted.
		return Y.equalsB(Y2);
	}

	@Override
	protected ISet<IMapplet<E, ISet<F>>> createSet() {
		// Group the images of the relation by antecedent
		final TreeMap<E, TreeSet<IExpression<F>>> map = new TreeMap<E, TreeSet<IExpression<F>>>(new ExpressionComparator());
		for ( final IExpression<IMapplet<E, F>> m : this.relation.getMutableValue()) {
			// Immutable values are stored, so the grouped function does not follow later changes
			// to the relation.
			E x = m.getMutableValue().getLeft().getImmutableValue();
			F y = m.getMutableValue().getRight().getImmutableValue();
			TreeSet<IExpression<F>> Y = map.get(x);
			if (Y == null ) {
				Y = new TreeSet<IExpression<F>>( new ExpressionComparator());
				map.put(x, Y);
			}
			// The TreeSet drops repeated images of the same element.
			Y.add(y);
		}
		final Function<E, ISet<F>> result = new Function<E, ISet<F>>();
		for (final Map.Entry<E, TreeSet<IExpression<F>>> e : map.entrySet()) {
			// Each group becomes one pair x|->Y, with Y enumerated from the sorted images.
			result.addElt(e.getKey(), new EnumeratedBSet(e.getValue()));
		}
		return result;
	}

	@Override
	public IExpression<ISet<F>> image(IExpression<E> x) {
		// Computed from the relation's current value on each call; nothing is cached here.
		return Relation.imageSet(this.relation.getMutableValue(), x);
	}

	@Override
	public ISet<E> getDom() {
		assert false;
		return null;
	}

	@Override
	public ISet<ISet<F>> getRan() {
		assert false;
		return null;
	}

	@Override
	public ISet<ISet<F>> getImSetSingleton(IExpression<E> x) {
		assert false;
		return null;
	}

	@Override
	public ISet<ISet<F>> getImSet(IExpression<ISet<E>> X) {
		assert false;
		return null;
	}

	
	@Override
	public boolean isConstant() {
		return this.relation.isConstant();
	}

	@Override
	public boolean isFiniteSet() {
		return this.relation.isFiniteSet();
	}



	@Override
	public boolean isClosed() {
		return this.relation.isClosed();
	}

	
	@Override
	public <V extends IDataVisitor> void accept( V visitor) {
		assert false;
	}

	@Override
	public Expression toExpression() {
		// Encoded as the application of a free identifier named fnc to the relation.
		return ff.makeBinaryExpression(Expression.FUNIMAGE, ff.makeFreeIdentifier("fnc", null), this.relation.toExpression(), null);
	}	
}
