/*
 * Exposes an event's name, its isUndeterministic flag and its list of guard predicates.
 */
package org.dranolix.core.descriptor;

import java.util.List;

import org.gallavan.core.ast.Predicate;

public interface IAnimationEventDescriptor {

	public String getName();

	public boolean isUndeterministic();

	public List<Predicate> getGuardPredicate();

}
