/*
 * Describes a predicate with its internal name, label and name, each of which may throw T.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.Predicate;

public interface IPredicateDescriptor<T extends Exception> extends LocalisedElement, IDescriptor {

	public Predicate getPredicate() throws T;

	public String getInternalName() throws T;

	public String getLabel() throws T;

	public String getName() throws T;

}
