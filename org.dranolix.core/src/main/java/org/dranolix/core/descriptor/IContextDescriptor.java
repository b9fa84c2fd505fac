/*
 * Read access to a context: name, carrier sets, constants, properties, type environment and the
 * contexts it extends. Every getter except getOrigin may throw E.
 */
package org.dranolix.core.descriptor;

import org.gallavan.core.ast.ITypeEnvironment;

public interface IContextDescriptor<E extends Exception> extends IDescriptor {

	public Iterable<IDataDescriptor<E>> getCarrierSets() throws E;

	public String getName() throws E;

	public IOrigin getOrigin();

	public Iterable<IDataDescriptor<E>> getConstants() throws E;

	public ITypeEnvironment getTypeEnv() throws E;

	public Iterable<IPredicateDescriptor<E>> getProperties() throws E;

	public Iterable<IContextDescriptor<E>> getExtendedContext() throws E;

}
