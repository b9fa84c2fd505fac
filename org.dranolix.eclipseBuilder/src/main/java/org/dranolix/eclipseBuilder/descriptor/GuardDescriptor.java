/*
 * Exposes a checked guard as a predicate descriptor, parsing its predicate on each call with the
 * environment that EventDescriptor supplies. Name and internal name are both the element name,
 * while the label is read from the database and may throw. Its origin is a GuardOrigine built on
 * the same guard.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.gallavan.core.ISCGuard;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.rodinp.core.RodinDBException;

public class GuardDescriptor implements IPredicateDescriptor<RodinDBException> {

	private final ISCGuard guard;
	private final ITypeEnvironment typenv;
	
	public GuardDescriptor(ISCGuard guard, ITypeEnvironment env) {
		this.guard = guard;
		this.typenv = env;
	}
	
	@Override
	public Predicate getPredicate() throws RodinDBException {
		return guard.getPredicate(ff, typenv);
	}

	@Override
	public IOrigin getOrigin() {
		return new GuardOrigine(guard);
	}

	@Override
	public String getName() {
		return guard.getElementName();
	}

	@Override
	public String getLabel() throws RodinDBException {
		return guard.getLabel();
	}

	@Override
	public String getInternalName() {
		return guard.getElementName();
	}
}
