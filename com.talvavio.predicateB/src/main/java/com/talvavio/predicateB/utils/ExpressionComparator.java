/*
 * Orders expressions by delegating to the first one's own compareTo, so a TreeSet built with this
 * comparator can hold expressions.
 */
package com.talvavio.predicateB.utils;

import com.talvavio.predicateB.expression.base.IExpression;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class enables to compare two expression :
 * 
 *
 * @param <E>
 */
public class ExpressionComparator<E extends IExpression<E>>
	implements
		Comparator<IExpression<E>>,
		Serializable {

	private static final long serialVersionUID = -50069461439235998L;

	public int compare(IExpression<E> e1, IExpression<E> e2) {
		return e1.compareTo(e2);
	}

}
