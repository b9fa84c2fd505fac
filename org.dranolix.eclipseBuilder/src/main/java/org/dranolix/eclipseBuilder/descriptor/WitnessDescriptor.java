/*
 * Describes one checked witness with a fixed type environment, reading its label and predicate
 * from the witness each time and typing the predicate against that environment.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IWitnessDescriptor;
import org.gallavan.core.ISCWitness;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.Predicate;
import org.rodinp.core.RodinDBException;

public class WitnessDescriptor implements IWitnessDescriptor<RodinDBException> {

	private final ISCWitness w;
	private final ITypeEnvironment typenv;
	

	public WitnessDescriptor(ISCWitness w, ITypeEnvironment typenv) {
		super();
		this.w = w;
		this.typenv = typenv;
	}

	@Override
	public String getLabel() throws RodinDBException {
		return this.w.getLabel();
	}

	@Override
	public Predicate getPredicate() throws RodinDBException {
		return this.w.getPredicate(ff, this.typenv);
	}

	@Override
	public Identifier getIdentifier() throws RodinDBException {
		// The label is used as the identifier's name, and its type is taken from the environment
		// under that name.
		String label = this.w.getLabel();
		Identifier result = ff.makeFreeIdentifier(label, null, this.typenv.getType(label));
		// Checked only when assertions are enabled.
		assert result.isTypeChecked();
		return result;
	}
	
	public IOrigin getOrigin() {
		return new WitnessOrigin(this.w);
	}

}
