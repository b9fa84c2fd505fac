/*
 * Exposes a checked invariant as a predicate descriptor, parsing its predicate with the type
 * environment given at construction each time getPredicate is called. getName and getInternalName
 * both return the element name, while getLabel reads the user label and can throw a database
 * exception. Its origin is an InvariantOrigin on the same invariant.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.gallavan.core.ISCInvariant;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.rodinp.core.RodinDBException;

public class InvariantDescriptor implements
		IPredicateDescriptor<RodinDBException> {
	private final ISCInvariant inv;
	private final ITypeEnvironment env;

	public InvariantDescriptor(ISCInvariant inv, ITypeEnvironment env) {
		this.inv = inv;
		this.env = env;
	}

	@Override
	public String getName() {
		return inv.getElementName();
	}

	@Override
	public String getLabel() throws RodinDBException {
		return inv.getLabel();
	}

	@Override
	public Predicate getPredicate() throws RodinDBException {
		return inv.getPredicate(ff, env);
	}

	@Override
	public IOrigin getOrigin() {
		return new InvariantOrigin(inv);
	}

	@Override
	public String getInternalName() {
		return inv.getElementName();
	}

}
