package com.talvavio.predicateB.predicate.basic;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.predicate.ABinaryPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.math.BigInteger;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

/**
 * Implante le prédicat d'inclusion stricte.
 */
public class Inclusion<E extends IExpression<E>> extends ABinaryPredicate<IExpression<ISet<E>>, IExpression<ISet<E>>> {
	private final static long serialVersionUID = -8602298708998460400L;

	/**
	 * Implantation du prédicat d'inclusion.
	 * 
	 * @param l
	 *            l'ensemble qui doit être inclus dans l'autre
	 * @param r
	 *            l'ensemble qui sert comme référence d'inclusion.
	 */
	public Inclusion(final IExpression<ISet<E>> l, final IExpression<ISet<E>> r) {
		super(l, r);
	}

	public Inclusion(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	@Override
	protected boolean check() {
		// On vérifie que la cardinalité de l'ensemble inclu est plus petite que
		// celle de l'ensemble de référence ...
		final BigInteger cardL = this.left.getMutableValue().card();
		if (EvalPredMonitor.isCanceled()) {
			throw new InterruptError();
		}
		final BigInteger cardR = this.right.getMutableValue().card();
		if (EvalPredMonitor.isCanceled()) {
			throw new InterruptError();
		}
		if (cardL.compareTo(cardR) >= 0) {
			return false;
		}
		// On vérifie alors que tous les éléments de l'ensemble left sont aussi dans
		// l'ensemble de référence ...
		return this.right.getMutableValue().includes(this.left.getMutableValue());
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitInclusion(this);
	}

	@Override
	public Predicate toPredicate() {
		return ff.makeRelationalPredicate(Formula.SUBSET, this.left.toExpression(), this.right.toExpression(), null);
	}

}
