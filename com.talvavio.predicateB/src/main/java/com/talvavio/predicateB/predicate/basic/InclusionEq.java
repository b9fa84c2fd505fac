/*
 * Non-strict inclusion predicate: holds when the right set includes the left set, equal sets
 * included, and converts to a SUBSETEQ relational predicate.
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
 * Cette classe représente le prédicat d'inclusion.
 */

public class InclusionEq<E extends IExpression<E>> extends
		ABinaryPredicate<IExpression<ISet<E>>, IExpression<ISet<E>>> {
	private final static long serialVersionUID = -247320218613250934L;

	/**
	 * Implantation du prédicat d'inclusion.
	 * 
	 * @param l
	 *            l'ensemble inclu dans l'autre ensemble
	 * @param r
	 *            l'ensemble servant de référence
	 */
	public InclusionEq(final IExpression<ISet<E>> l, final IExpression<ISet<E>> r) {
		super(l, r);
	}

	public InclusionEq(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Unlike the strict variant, there is no cardinality test: for left {1,2} and right {1,2},
	 * includes returns true and the predicate holds. The receiver is the right set, which is asked
	 * whether it includes the left one, so swapping the operands changes the meaning.
	 */
	@Override
	protected boolean check() {
		return this.right.getMutableValue().includes(this.left.getMutableValue());
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitInclusionEq(this);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.SUBSETEQ, this.left.toExpression(), this.right.toExpression(), null);
	}

}
