/*
 * Computes the generalized union of a set of sets given by one expression, entry. init reads
 * finiteness and constancy from entry once, at construction. It registers this set as a listener
 * only when entry is not constant. createSet flattens every member set into one sorted, enumerated
 * set.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class KUnion<E extends IExpression<E>> extends ADeferredSet<E> {

	private final IExpression<ISet<ISet<E>>> entry;
	/**
	 * Fixed by init at construction; later changes to entry do not update them.
	 */
	private boolean constant, finite;

	public KUnion(final IExpression<ISet<ISet<E>>> e) {
		this.entry = e;
		this.init();
	}

	public KUnion(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.entry = (IExpression<ISet<ISet<E>>>) reader.readObject();
		this.init();
	}

	private void init() {
		boolean finiteTmp = true, constantTmp = true;
		final IExpression<ISet<ISet<E>>> child = this.entry;
		assert child != null;
		finiteTmp = finiteTmp && child.isFiniteSet();
		constantTmp = constantTmp && child.isConstant();

		if (!child.isConstant())
			child.addDataListener(this);

		this.constant = constantTmp;
		this.finite = finiteTmp;

	}

	@Override
	protected ISet<E> createSet() {
		final TreeSet<IExpression<E>> tmp = new TreeSet<>(new ExpressionComparator());
		// Every element of every member set is added and the comparator drops duplicates. So
		// {{1,2},{2,3}} gives {1,2,3}, and an empty family gives the empty set.
		for (final IExpression<ISet<E>> s : this.entry.getMutableValue())
			for (final IExpression<E> e : s.getMutableValue())
				tmp.add(e.getImmutableValue());
		return new EnumeratedBSet<E>(tmp);
	}

	/**
	 * @return true
	 */
	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public boolean isConstant() {
		return this.constant;
	}

	@Override
	public boolean isFiniteSet() {
		return this.finite;
	}

	public Expression toExpression() {
		return this.ff.makeUnaryExpression(Expression.KUNION, this.entry.toExpression(), null);
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitKUnion(this);
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.entry);

	}

	public IExpression<ISet<ISet<E>>> getEntry() {
		return this.entry;
	}

	/**
	 * Same tag that toExpression uses for the generalized union node.
	 */
	protected int getTag() {
		return Expression.KUNION;
	}

}
