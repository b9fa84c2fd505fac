/*
 * Models the second-projection function over a given relation: each pair (x, y) maps to its right
 * member y, so the set holds pairs ((x, y), y). Its domain is the relation itself and its range is
 * the relation's range, obtained through the static Relation helper. Membership, size and
 * emptiness come straight from the relation, and createSet enumerates every projection pair. The
 * relation is the only state, and both constructors register this instance as its data listener.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.data.IVisitable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.relation.base.IFunction;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.math.BigInteger;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class ImPrj2<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<IMapplet<E, F>, F>>
		implements IFunction<IMapplet<E, F>, F> {
	/**
	 * Source relation; writeFields stores only this, and the reader constructor reads it back in
	 * the same single step.
	 */
	private final IExpression<ISet<IMapplet<E, F>>> relation;

	public ImPrj2(IExpression<ISet<IMapplet<E, F>>> relation) {
		assert(relation != null);
		this.relation = relation;
		relation.addDataListener(this);
	}

	public ImPrj2(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		relation = (IExpression<ISet<IMapplet<E, F>>>) reader.readObject();
		// Done in this constructor as well so deserialized instances listen to their relation like
		// directly built ones.
		relation.addDataListener(this);
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(relation);
	}

	@Override
	public IExpression<F> image(IExpression<IMapplet<E, F>> x) {
		// The image comes from the argument pair alone, without checking that the pair belongs to
		// the relation.
		return x.getMutableValue().getRight();
	}

	@Override
	public IExpression<ISet<IMapplet<E, F>>> getDom() {
		return relation.getMutableValue();
	}

	@Override
	public IExpression<ISet<F>> getRan() {
		return Relation.getRan(relation.getMutableValue());
	}

	@Override
	public ISet<F> getImSetSingleton(IExpression<IMapplet<E, F>> x) {
		TreeSet<IExpression<F>> result = new TreeSet(new ExpressionComparator());
		result.add(x.getMutableValue().getRight());
		return new EnumeratedBSet<F>(result);
	}

	@Override
	public ISet<F> getImSet(IExpression<ISet<IMapplet<E, F>>> X) {
		// Gathers the right member of each pair in X; duplicates collapse in the
		// comparator-ordered TreeSet, so {(1,a),(2,a)} gives {a}.
		TreeSet<IExpression<F>> result = new TreeSet(new ExpressionComparator());
		for (IExpression<IMapplet<E, F>> m : X.getMutableValue()) {
			result.add(m.getMutableValue().getRight());
		}
		return new EnumeratedBSet<F>(result);
	}

	@Override
	public boolean contains(IExpression<IMapplet<IMapplet<E, F>, F>> elt) {
		// Requires both that the source pair is in the relation and that the result equals its
		// right member; with relation {(1,a)}, ((1,a),a) holds and ((1,a),b) does not.
		return relation.getMutableValue().contains(elt.getMutableValue().getLeft())
				&& elt.getMutableValue().getLeft().getMutableValue().getRight()
				.equalsB(elt.getMutableValue().getRight());
	}

	@Override
	public boolean includes(ISet<IMapplet<IMapplet<E, F>, F>> s) {
		// Returns at the first element that is not contained; for an empty s the result stays
		// true.
		boolean result = true;
		for (IExpression<IMapplet<IMapplet<E, F>, F>> elt : s.getMutableValue()) {
			result = contains(elt);
			if (!result)
				break;
		}
		return result;
	}

	@Override
	public BigInteger card() {
		// One projection pair per relation pair, so the cardinality is the relation's own.
		return relation.getMutableValue().card();
	}

	@Override
	public boolean isEmpty() {
		return relation.getMutableValue().isEmpty();
	}

	@Override
	public ISet<IMapplet<IMapplet<E, F>, F>> getImmutableValue() {
		// Wraps the relation's immutable value, not the live relation expression.
		return new ImPrj2<E, F>(relation.getImmutableValue());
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
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitImPrj2(this);
	}

	@Override
	protected ISet<IMapplet<IMapplet<E, F>, F>> createSet() {
		// For relation {(1,a),(2,b)} this produces {((1,a),a),((2,b),b)}, using immutable values
		// for both parts.
		TreeSet<IExpression<IMapplet<IMapplet<E, F>, F>>> result = new TreeSet(new ExpressionComparator());
		for (IExpression<IMapplet<E, F>> m : relation.getMutableValue()) {
			result.add(new Mapplet<IMapplet<E, F>, F>(m.<IMapplet<E, F>>getImmutableValue(),
					m.getMutableValue().getRight().<F>getImmutableValue()));
		}
		return new EnumeratedBSet<IMapplet<IMapplet<E, F>, F>>(result);
	}

	public IVisitable getRelation() {
		return relation;
	}

	@Override
	public Expression toExpression() {
		return ff.makeAtomicExpression(Expression.KPRJ2_GEN, null);
	}
}
