/*
 * Membership predicate: holds when the left element expression is in the set produced by the right
 * expression, and converts itself to an IN relational predicate. The inherited isHold() calls
 * check() only when a dependency has signalled a change since the last result, and caches it
 * otherwise.
 */
package com.talvavio.predicateB.predicate.basic;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

/**
 * Implante le prédicat d'appartenance.
 */
public class Belong<E extends IExpression<E>> extends ABinaryPredicate<IExpression<E>, IExpression<ISet<E>>> {
	private final static long serialVersionUID = 8999707482336576382L;

	/**
	 * Implantation du prédicat d'appartenance.
	 * 
	 * @param e
	 *            l'élément à rechercher
	 * @param S
	 *            L'ensemble où l'élément doit se trouver
	 */
	public Belong(final IExpression<E> e, final IExpression<ISet<E>> S) {
		super(e, S);
	}

	/**
	 * Reads left then right in the order writeFields wrote them, then registers this predicate as
	 * listener on each non-constant operand.
	 */
	public Belong(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		assert visitor != null;
		visitor.visitBelong(this);
	}

	/**
	 * Reads the set value before polling EvalPredMonitor, so a cancellation raised while that set
	 * was being evaluated throws InterruptError instead of returning a membership result.
	 */
	@Override
	protected boolean check() {
		final ISet<E> set = this.right.getMutableValue();
		if (EvalPredMonitor.isCanceled()) {
			throw new InterruptError();
		}
		return set.contains(this.left);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.IN, this.left.toExpression(), this.right.toExpression(), null);
	}
}
