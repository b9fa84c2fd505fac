/*
 * Represents the domain of a relation: an element belongs when some pair of the relation has it on
 * the left. Only the relation expression is serialized, so init rebuilds the variable x and the
 * matcher after either constructor. Membership writes the queried element into x and asks the
 * relation for any pair whose left side matches x and whose right side is free. createSet lists
 * the left side of every pair instead.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class Dom<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<E> {
	private final IExpression<ISet<IMapplet<E, F>>> relation;
	/**
	 * Transient, so init rebuilds it rather than reading it back; it reads x, which both
	 * constructors assign before calling init.
	 */
	private transient IMatcher<IMapplet<E, F>> matcher;
	protected final transient IVariable<E> x;

	private void init() {
		// Only a non-constant relation can change, so only then is this set registered to hear its
		// changes.
		if (!this.relation.isConstant())
			this.relation.addDataListener(this);
		this.matcher = new MappletMatcher<E, F>(new SimpleMatcher<E>(this.x), new FreeMatcher<F>(new Variable<F>("", null)));
	}

	public Dom(final IExpression<ISet<IMapplet<E, F>>> rel) {
		this.x = new Variable<E>("", null);
		assert rel != null;
		this.relation = rel;
		this.init();
	}

	public Dom(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.x = new Variable<E>("", null);
		this.relation = (IExpression<ISet<IMapplet<E, F>>>) reader.readObject();
		this.init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.relation);

	}

	@Override
	protected ISet<E> createSet() {
		// The comparator orders and deduplicates the left sides, so the pairs (1,a), (1,b), (2,a)
		// give the domain {1,2}.
		final TreeSet<IExpression<E>> s = new TreeSet<>(new ExpressionComparator());
		for (final IExpression<IMapplet<E, F>> m : this.relation.getMutableValue())
			s.add(m.getMutableValue().getLeft().getImmutableValue());
		return new EnumeratedBSet<E>(s);
	}

	@Override
	public boolean contains(final IExpression<E> elt) {
		// Every call shares x, and the matcher compares against whatever value x holds, so x must
		// be set before the match runs.
		this.x.setValue(elt);
		if (this.relation.getMutableValue().anyEltMatch(this.matcher) != null)
			return true;
		return false;
	}

	@Override
	public IExpression<E> anyElt() throws EmptySetException {
		// Returns the left side of whichever pair the relation's own anyElt picks.
		return this.relation.getMutableValue().anyElt().getMutableValue().getLeft();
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
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitDom(this);
	}

	public IExpression<ISet<IMapplet<E, F>>> getRelation() {
		return this.relation;
	}

	@Override
	public Expression toExpression() {
		// Rebuilds the AST as a domain node over the relation's own AST.
		return this.ff.makeUnaryExpression(Expression.KDOM, this.relation.toExpression(), null);
	}

}
