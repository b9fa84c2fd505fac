/*
 * Computes the range subtraction relation |>> setSub, the pairs of relation whose right side is
 * not in setSub. It listens to any non-constant operand so it hears of their changes. The
 * membership test and the enumeration share one predicate, and serialization writes and reads
 * setSub before relation in the same order.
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
 * This class represents range substraction of the form (relation |>> setSub)
 */
public class RanSub<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<E, F>> {

	private final IExpression<ISet<F>> setSub;

	private final IExpression<ISet<IMapplet<E, F>>> relation;

	/**
	 * Adds this set as a listener only on operands that report themselves as not constant.
	 */
	private void init() {
		if (!setSub.isConstant()) {
			setSub.addDataListener(this);
		}
		if (!relation.isConstant()) {
			relation.addDataListener(this);
		}

	}

	public RanSub(final IExpression<ISet<IMapplet<E, F>>> relation, final IExpression<ISet<F>> ranSub) {
		super();
		this.setSub = ranSub;
		this.relation = relation;
		init();
	}

	/**
	 * Reads setSub and then relation. This must stay in step with writeFields, because the casts
	 * are unchecked.
	 */
	public RanSub(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		setSub = (IExpression<ISet<F>>) reader.readObject();
		relation = (IExpression<ISet<IMapplet<E, F>>>) reader.readObject();
		init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(setSub);
		writer.writeObject(relation);
	}

	/**
	 * Starts from membership in relation and only then checks that the right side is absent from
	 * setSub. A pair missing from relation is rejected without consulting setSub.
	 */
	@Override
	public boolean contains(final IExpression<IMapplet<E, F>> elt) {
		boolean result = relation.getMutableValue().contains(elt);
		if (result)
			result = !setSub.getMutableValue().contains((elt.getMutableValue().getRight()));
		return result;
	}

	/**
	 * Filters relation through contains, so relation {1|->a, 2|->b} minus range {a} gives {2|->b}.
	 * An empty setSub keeps every pair.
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
		if (setSub.isConstant() && relation.isConstant())
			return true;
		return false;
	}

	/**
	 * Removing pairs cannot make a finite relation infinite, so finiteness is taken from relation
	 * alone.
	 */
	@Override
	public boolean isFiniteSet() {
		return relation.isFiniteSet();
	}

	/**
	 * Closed only when both operands are closed.
	 */
	@Override
	public boolean isClosed() {
		if (setSub.isClosed() && relation.isClosed())
			return true;
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitRanSub(this);
	}

	public IExpression<ISet<IMapplet<E, F>>> getRelation() {
		return relation;
	}

	public IExpression<ISet<F>> getSetSub() {
		return setSub;
	}

	/**
	 * Emits relation as the left child and setSub as the right child of a RANSUB node.
	 */
	@Override
	public org.gallavan.core.ast.Expression toExpression() {
		return ff.makeBinaryExpression(Expression.RANSUB, relation.toExpression(), setSub.toExpression(), null);
	}

}
