/*
 * A numeric expression that also carries a name, returned by getName.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;

public interface IEnumValue extends IExpression<INumber> {

    String getName();
}
