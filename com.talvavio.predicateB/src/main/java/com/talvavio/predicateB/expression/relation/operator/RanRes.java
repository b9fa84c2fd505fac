/*
 * Computes the range restriction relation |> setRes, the pairs of relation whose right side lies
 * in setRes. It registers itself with any non-constant operand so it hears of their changes.
 * Membership is tested directly, and enumeration filters relation through that same test. The
 * operands are serialized in a fixed order that the reader constructor must read back in the same
 * sequence.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

/**
 * This class represents range restriction of the form (relation |> setRes)
 */
public class RanRes<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<E, F>> {

	private final IExpression<ISet<F>> setRes;

	private final IExpression<ISet<IMapplet<E, F>>> relation;

	/**
	 * Registers this set as a data listener only on operands that can change, so constant operands
	 * never hold a reference back to it.
	 */
	private void init() {
		if (!setRes.isConstant()) {
			setRes.addDataListener(this);
		}
		if (!relation.isConstant()) {
			relation.addDataListener(this);
		}

	}

	public RanRes(final IExpression<ISet<IMapplet<E, F>>> relation, final IExpression<ISet<F>> ranRes) {
		super();
		this.setRes = ranRes;
		this.relation = relation;
		init();
	}

	/**
	 * Reads setRes before relation, matching the order writeFields uses. Swapping either side
	 * would put a set where a relation is expected and break the unchecked casts.
	 */
	public RanRes(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		setRes = (IExpression<ISet<F>>) reader.readObject();
		relation = (IExpression<ISet<IMapplet<E, F>>>) reader.readObject();
		init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(setRes);
		writer.writeObject(relation);
	}

	/**
	 * A pair is kept only when relation holds it and its right side is in setRes. For example,
	 * 1|->a is kept when setRes is {a}, and 2|->b is dropped.
	 */
	@Override
	public boolean contains(final IExpression<IMapplet<E, F>> elt) {
		if (relation.getMutableValue().contains(elt))
			if (setRes.getMutableValue().contains((elt.getMutableValue().getRight())))
				return true;
		return false;
	}

	/**
	 * Walks relation and keeps the pairs that pass contains, so relation {1|->a, 2|->b} restricted
	 * to {a} gives {1|->a}.
	 */
	@Override
	protected ISet<IMapplet<E, F>> createSet() {
		final Relation<E, F> tmp = new Relation<E, F>();
		for (final IExpression<IMapplet<E, F>> m : relation.getMutableValue()) {
			if (contains(m)) {
				tmp.addValue(m.getMutableValue().getLeft().getImmutableValue(), m.getMutableValue().getRight().getImmutableValue());
			}
		}
		return tmp;
	}

	@Override
	public boolean isConstant() {
		if (setRes.isConstant() && relation.isConstant())
			return true;
		return false;
	}

	/**
	 * The result is a subset of relation, so its finiteness follows relation alone, whatever
	 * setRes is.
	 */
	@Override
	public boolean isFiniteSet() {
		return relation.isFiniteSet();
	}

	@Override
	public boolean isClosed() {
		if (setRes.isClosed() && relation.isClosed())
			return true;
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitRanRes(this);
	}

	public IExpression<ISet<IMapplet<E, F>>> getRelation() {
		return relation;
	}

	public IExpression<ISet<F>> getSetRes() {
		return setRes;
	}

	/**
	 * Builds the AST with relation first and setRes second, the opposite of the serialization
	 * order.
	 */
	@Override
	public org.gallavan.core.ast.Expression toExpression() {
		return ff.makeBinaryExpression(Expression.RANRES, relation.toExpression(), setRes.toExpression(), null);
	}

}
