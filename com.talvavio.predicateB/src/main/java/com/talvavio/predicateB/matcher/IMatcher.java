/*
 * Contract for patterns that test an expression, binding values as a side effect of match, and
 * then report the matched value and whether they are locked or closed, alongside visiting and
 * serialization.
 */
package com.talvavio.predicateB.matcher;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.data.IVisitable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;

public interface IMatcher<E extends IExpression<E>> extends IVisitable, IPredicateBSerializable{

	boolean match(IExpression<E> value);

	IExpression<E> getMatchedValue();

	public void accept(IDataVisitor visitor);

	boolean islocked();

	boolean isClosed();
}
