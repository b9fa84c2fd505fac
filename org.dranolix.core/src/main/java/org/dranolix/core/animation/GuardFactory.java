/*
 * Builds a Guard from a compiled predicate. Its flag is true only when the origin's
 * well-definedness predicate equals the literal BTRUE.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.predicate.IPredicate;

import org.dranolix.core.internal.builder.IPredicateFactory;
import org.dranolix.core.internal.element.Guard;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.Predicate;

public class GuardFactory implements IPredicateFactory<Guard>  {
	private static final FormulaFactory	ff		= FormulaFactory.getDefault();
	/**
	 * A literal built once and used for comparison. Any well-definedness condition that is not
	 * literally true, even one that is always valid, gives false.
	 */
	private static final Predicate		btrue	= ff.makeLiteralPredicate(Formula.BTRUE, null);
	@Override
	public Guard buildPredicate(final IPredicate expression, final Predicate origin) {
		return new Guard(expression, origin.getWDPredicate(ff).equals(btrue));
	}

}
