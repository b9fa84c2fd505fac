/*
 * Declares a hook that turns a base predicate and a syntax-tree predicate into a value of type H.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.predicate.IPredicate;

import org.gallavan.core.ast.Predicate;

public interface IPredicateFactory<H> {

	H buildPredicate(IPredicate base, Predicate pred);

}
