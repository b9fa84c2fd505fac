/*
 * Boolean expression kind whose getValue yields a primitive truth value.
 */
package com.talvavio.predicateB.expression.base;

public interface IBool extends IExpression<IBool> {
	boolean getValue();

}
