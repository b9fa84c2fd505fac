/*
 * Numeric expression kind whose value is read as a Rational.
 */
package com.talvavio.predicateB.expression.base;

import com.talvavio.predicateB.utils.Rational;

public interface INumber extends IExpression<INumber> {
	Rational getValue();

}
