/*
 * Equality predicate over two operands of the same expression type: holds when equalsB reports
 * them equal, prints as "left = right" and converts to an EQUAL relational predicate.
 */
package com.talvavio.predicateB.predicate.basic;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.gallavan.core.ast.Predicate;

/**
 * Implante le prédicat d'égalité.
 */
public class Equal<E extends IExpression<E>> extends ABinaryPredicate<IExpression<E>, IExpression<E>> {
	private final static long serialVersionUID = -2499989080956362011L;

	public Equal(final IExpression<E> l, final IExpression<E> r) {
		super(l, r);
	}

	public Equal(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public String toString() {
		return this.left + " = " + this.right;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitEqual(this);
	}

	/**
	 * Delegates to equalsB on the left operand, so equality means whatever that method defines;
	 * the result stays cached by isHold until an operand signals a change.
	 */
	@Override
	protected boolean check() {
		return this.left.equalsB(this.right);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Predicate.EQUAL, this.left.toExpression(), this.right.toExpression(), null);
	}
}
