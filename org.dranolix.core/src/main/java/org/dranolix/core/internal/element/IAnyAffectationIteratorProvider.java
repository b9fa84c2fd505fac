/*
 * Extends an assignment iterator provider for parameter solving: setAny binds the values and
 * reports success, isEmpty tells whether no value exists, and isWD allows evaluation after an
 * earlier failure.
 */
package org.dranolix.core.internal.element;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;

import org.dranolix.core.animation.IComponentDeltaState;
import org.gallavan.core.ast.Predicate;

public interface IAnyAffectationIteratorProvider <E extends IExpression<E> > extends IAffectationIteratorProvider<E>{

	void setFixedValue(IComponentDeltaState fixedValue);
	Predicate getPredicate();
	boolean isWD();
	boolean setAny();
	boolean isEmpty();

}
