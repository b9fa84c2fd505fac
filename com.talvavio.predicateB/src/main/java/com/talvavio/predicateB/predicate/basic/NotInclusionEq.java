/*
 * Negated non-strict inclusion: holds when the right set does not include the left set, and
 * converts to a NOTSUBSETEQ relational predicate.
 */
package com.talvavio.predicateB.predicate.basic;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

/**
 * Implantation du prédicat de non inclusion reliquataire.
 */
public class NotInclusionEq<E extends IExpression<E>> extends
		ABinaryPredicate<IExpression<ISet<E>>, IExpression<ISet<E>>> {
	private final static long serialVersionUID = 1589463466071105940L;

	public NotInclusionEq(final IExpression<ISet<E>> l, final IExpression<ISet<E>> r) {
		super(l, r);
	}

	public NotInclusionEq(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Returns the negation of includes with no cardinality test: left {1,2} against right {1,2}
	 * gives false since equal sets include each other, while left {3} against right {1,2} gives
	 * true.
	 */
	@Override
	protected boolean check() {
		if (this.right.getMutableValue().includes(this.left.getMutableValue())) {
			return false;
		}
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitNotInclusionEq(this);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.NOTSUBSETEQ, this.left.toExpression(), this.right.toExpression(), null);
	}
}
