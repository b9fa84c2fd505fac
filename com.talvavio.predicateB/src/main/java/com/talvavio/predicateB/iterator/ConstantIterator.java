package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;

/**
 * Implementation du patron Iterator permettant d'iterer sur une affectation simple, c-a-d une seule valeur possible
 *         soumise aux contraintes.
 * 
 */
class ConstantIterator<E extends IExpression<E>> implements IAffectationIterator
{

	private boolean first = true;
	private final IExpression<E> expr;
	private final IMatcher<E> matcher;
	private final IPredicate constraints;

	/**
	 * Construit un iterator avec l'expression pour affectation in-out, le matcher est usuellement le matcher qui a
	 * servi a creer l'expression
	 * 
	 * @param expr
	 * @param matcher
	 * @param constraints
	 */
	public ConstantIterator(IExpression<E> expr, IMatcher<E> matcher, IPredicate constraints)
	{
		super();
		this.expr = expr;
		this.matcher = matcher;
		this.constraints = constraints;

	}

	@Override
	public boolean setNext()
	{
		boolean result = false;
		if (first)
		{
			result = matcher.match(expr.getImmutableValue());
			if (result)
			{
				result = constraints.isHold();

			}
			first = false;
		}
		return result;
	}

	@Override
	public void setCurrent()
	{
		matcher.match(expr);
	}

}
