/*
 * Error wrapping a ValuationResult so a failed valuation can sit in an event result's error list;
 * accept dispatches to visitValuationError2, and getValuationResult returns the wrapped result.
 */
package org.dranolix.core.result.execution;

import org.dranolix.core.result.commun.IVisitable;
import org.dranolix.core.result.valuation.ValuationResult;

public class ValuationError2<V extends IValuationError2Visitor> implements
		IVisitable<V> {

	private final ValuationResult<V> res;

	public ValuationError2(final ValuationResult<V> res) {
		this.res = res;
	}

	@Override
	public <W extends V> void accept(final W v) {
		v.visitValuationError2(this);
	}

	public ValuationResult<V> getValuationResult() {
		return res;
	}

}
