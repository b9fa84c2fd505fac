/*
 * Stateless record signalling that a valuation is needed; accept calls visitValuationNeeded with
 * it.
 */
package org.dranolix.core.result.commun;

import org.dranolix.core.result.state.IEventStateResultVisitor;

public class ValuationNeeded<V extends IEventStateResultVisitor> implements IVisitable<V> {

	@Override
	public <W extends V> void accept(W visitor) {
		visitor.visitValuationNeeded(this);
	}

}
