/*
 * Read access to an event: name, actions, guards, variables, witnesses and abstraction, each of
 * which may throw E. getTypeEnvironment and the inherited getOrigin declare no exception.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.ITypeEnvironment;

public interface IEventDescriptor<E extends Exception> extends IDescriptor {
	String getName() throws E;

	Iterable<IActionDescriptor<E>> getActions() throws E;

	Iterable<IPredicateDescriptor<E>> getGuards() throws E;

	Iterable<IDataDescriptor<E>> getVariables() throws E;

	Iterable<IWitnessDescriptor<E>> getWitness() throws E;

	Iterable<IAbstractEventDescriptor<E>> getAbstraction() throws E;

	ITypeEnvironment getTypeEnvironment();
}
