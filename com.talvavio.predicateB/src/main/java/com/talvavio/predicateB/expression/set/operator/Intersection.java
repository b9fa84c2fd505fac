/*
 * Computes the intersection of the child set expressions held by ANarySet, either by building it
 * or by testing one element lazily.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ANarySet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Formula;

public class Intersection<E extends IExpression<E>> extends ANarySet<E> {

	public Intersection(final IExpression<ISet<E>>[] childs) {
		super(childs);
	}

	public Intersection(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	protected EnumeratedBSet<E> createSet() {
		final TreeSet<IExpression<E>> tmp = new TreeSet<>(new ExpressionComparator());

		// Only members of the first child are candidates, so createSet needs at least one child.
		// Each candidate is kept if every later child contains it, and the inner loop stops at the
		// first child that does not. With {1,2,3}, {2,3} and {3,4}, only 3 survives.
		for (final IExpression<E> e : this.children[0].getMutableValue()) {
			boolean belong = true;
			for (int i = 1; (i < this.children.length) && belong; i++)
				belong = this.children[i].getMutableValue().contains(e);
			if (belong)
				tmp.add(e.getImmutableValue());
		}

		return new EnumeratedBSet<E>(tmp);
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitIntersection(this);
	}

	@Override
	public boolean contains(final IExpression<E> elt) {
		boolean belong = true;
		// Tests the children without building the set and stops at the first one that misses; with
		// no children it returns true.
		for (int i = 0; (i < this.children.length) && belong; i++)
			belong = this.children[i].getMutableValue().contains(elt);

		return belong;
	}

	@Override
	protected int getTag() {
		return Formula.BINTER;
	}

}
