/*
 * Error record holding only an event origin, added by BuilderResult.cantDetermineAnyVariable;
 * accept hands this record to the visitor's visitCanDetermineAnyVariable.
 */
package org.dranolix.core.result.commun;

import org.dranolix.core.descriptor.IOrigin;

public class CanDetermineAnyVariable<VV extends IBuilderResultVisitor> implements IVisitable<VV> {
	private final IOrigin eventOrigin;

	public CanDetermineAnyVariable(IOrigin origine) {
		this.eventOrigin = origine;
	}

	public IOrigin getOrigin() {
		return eventOrigin;
	}

	@Override
	public <W extends VV> void accept(W v) {
		v.visitCanDetermineAnyVariable(this);
	}

}
