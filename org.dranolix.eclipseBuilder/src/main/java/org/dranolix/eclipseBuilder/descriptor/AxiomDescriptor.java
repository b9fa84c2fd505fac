/*
 * Exposes a checked axiom as a predicate descriptor. The predicate is parsed with the context type
 * environment passed in, which ContextDescriptor builds from the carrier sets and constants of the
 * context and of every context it extends. Name and internal name both come from the element name,
 * while the label is a separate database attribute.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.gallavan.core.ISCAxiom;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.rodinp.core.RodinDBException;

public class AxiomDescriptor implements IPredicateDescriptor<RodinDBException> {

	private ISCAxiom axiom;
	private ITypeEnvironment env;
	
	public AxiomDescriptor(ISCAxiom axiom, ITypeEnvironment env) {
		this.axiom = axiom;
		this.env = env;
	}
	
	public Predicate getPredicate() throws RodinDBException {
		return axiom.getPredicate(ff,env);
	}

	@Override
	public IOrigin getOrigin() {
		return new AxiomOrigin(axiom);
	}

	@Override
	public String getName() {
		return axiom.getElementName();
	}

	@Override
	public String getLabel() throws RodinDBException {
		return axiom.getLabel();
	}

	@Override
	public String getInternalName() {
		return axiom.getElementName();
	}	
}
