/*
 * Read access to a model: contexts, variables, events, invariants, type environment and abstract
 * model, all of which may throw E. getName and getOrigin throw nothing. getAbstractModel yields
 * another descriptor of the same kind.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.ITypeEnvironment;

public interface IModelDescriptor<E extends Exception> extends IDescriptor {

	public Iterable<IContextDescriptor<E>> getContexts() throws E;

	public IModelDescriptor<E> getAbstractModel() throws E;

	public Iterable<IDataDescriptor<E>> getVariables() throws E;

	public String getName();

	public Iterable<IEventDescriptor<E>> getEvents() throws E;

	public IOrigin getOrigin();

	public ITypeEnvironment getTypeEnv() throws E;

	public Iterable<IPredicateDescriptor<E>> getInvariants() throws E;

}
