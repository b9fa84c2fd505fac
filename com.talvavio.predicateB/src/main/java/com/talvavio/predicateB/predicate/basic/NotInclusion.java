/*
 * Negated strict inclusion: holds unless the left set is a proper subset of the right set, and
 * converts to a NOTSUBSET relational predicate.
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
 * Implantation du prédicat de non inclusion stricte.
 */
public class NotInclusion<E extends IExpression<E>> extends
		ABinaryPredicate<IExpression<ISet<E>>, IExpression<ISet<E>>> {
	private final static long serialVersionUID = -3527043180989501724L;

	public NotInclusion(final IExpression<ISet<E>> l, final IExpression<ISet<E>> r) {
		super(l, r);
	}

	public NotInclusion(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitNotInclusion(this);
	}

	/**
	 * True when right does not include left; otherwise true only if both cardinalities match,
	 * meaning the sets coincide. Example: left {1}, right {1,2} gives false; left {1,2}, right
	 * {1,2} gives true. Cardinalities are computed only when inclusion holds, thanks to the
	 * short-circuit.
	 */
	@Override
	protected boolean check() {
		return !this.right.getMutableValue().includes(this.left.getMutableValue())
				|| this.right.getMutableValue().card().equals(this.left.getMutableValue().card());
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.NOTSUBSET, this.left.toExpression(), this.right.toExpression(), null);
	}

}
