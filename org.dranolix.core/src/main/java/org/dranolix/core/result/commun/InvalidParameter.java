/*
 * Carries no data and sends itself to a result-reason visitor through visitInvalidParameter.
 */
package org.dranolix.core.result.commun;

public class InvalidParameter<VV extends IEventResultReasonVisitor> implements IVisitable<VV> {

	@Override
	public <W extends VV> void accept(W v) {
		v.visitInvalidParameter(this);
	}
}
