/*
 * Non-membership predicate: holds when the right set value does not contain the left element
 * expression, and converts to a NOTIN relational predicate; the binary base constructor registers
 * it on its non-constant operands for change notification.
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
 * Implante le prédicat de non appartenance.
 */
public class NotBelong<E extends IExpression<E>> extends ABinaryPredicate<IExpression<E>, IExpression<ISet<E>>> {
	private final static long serialVersionUID = -4787919842309494355L;

	/**
	 * Implantation du prédicat de non appartenance.
	 * 
	 * @param elt
	 *            l'élément à tester
	 * @param set
	 *            l'ensemble de référence
	 */
	public NotBelong(final IExpression<E> elt, final IExpression<ISet<E>> set) {
		super(elt, set);
	}

	public NotBelong(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Plain negation of contains on the right set value, so for the same operands it holds exactly
	 * when the membership test returns false.
	 */
	@Override
	protected boolean check() {
		return !this.right.getMutableValue().contains(this.left);
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitNotBelong(this);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.NOTIN, this.left.toExpression(), this.right.toExpression(), null);
	}
}
