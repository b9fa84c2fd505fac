/*
 * Records the name of a model that was asked for and not found, and sends itself to visitors
 * through visitUnknownModel, where getName reads it.
 */
package org.dranolix.core.result.commun;

public class UnknownModel<VV extends IEventResultReasonVisitor> implements IVisitable<VV> {

	private final String name;

	public UnknownModel(String name) {
		this.name = name;
	}

	@Override
	public <W extends VV> void accept(W v) {
		v.visitUnknownModel(this);
	}

	public String getName() {
		return name;
	}
}
