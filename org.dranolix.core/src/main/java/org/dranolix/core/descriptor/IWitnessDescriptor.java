/*
 * Describes a witness: its label, predicate and identifier, each of which may throw E.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.Predicate;

public interface IWitnessDescriptor<E extends Exception> extends IDescriptor {
	public String getLabel() throws E;

	public Predicate getPredicate() throws E;

	public Identifier getIdentifier() throws E;

}
