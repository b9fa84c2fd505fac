/*
 * Integer interval set described by its lowest and highest values, both BigInteger.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;

import java.math.BigInteger;

public interface IUpto extends ISet<INumber> {
	public BigInteger getMinValue();
	public BigInteger getMaxValue();
}
