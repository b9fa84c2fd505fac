/*
 * Inequality predicate: holds when equalsB reports the two same-typed operands different, and
 * converts to a NOTEQUAL relational predicate.
 */
package com.talvavio.predicateB.predicate.basic;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

/**
 * Implante le prédicat d'inégalité.
 */
public class NotEqual<E extends IExpression<E>> extends ABinaryPredicate<IExpression<E>, IExpression<E>> {
	private final static long serialVersionUID = -6772774301411956166L;

	public NotEqual(final IExpression<E> l, final IExpression<E> r) {
		super(l, r);
	}

	public NotEqual(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Declared public rather than protected, so callers may evaluate directly; a direct call
	 * recomputes every time and bypasses the state cached by isHold. The result is the exact
	 * negation of the equality check.
	 */
	@Override
	public boolean check() {
		return !this.left.equalsB(this.right);
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitNotEqual(this);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.NOTEQUAL, this.left.toExpression(), this.right.toExpression(), null);
	}

}
