/*
 * Error record holding only an origin, added by BuilderResult.canDetermineWitness; accept hands
 * this record to the visitor's visitCanDetermineWitness.
 */
package org.dranolix.core.result.commun;

import org.dranolix.core.descriptor.IOrigin;

public class CanDetermineWitness<VV extends IBuilderResultVisitor> implements IVisitable<VV> {

	private final IOrigin witnessOrigin;

	public CanDetermineWitness(IOrigin origine) {
		witnessOrigin = origine;
	}

	@Override
	public <W extends VV> void accept(W v) {
		v.visitCanDetermineWitness(this);
	}

	public IOrigin getOrigin() {
		return witnessOrigin;
	}
}
