/*
 * Reason record for an event, holding only its name; accept passes it to visitNonOpenChain.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.internal.element.IAnimationEvent;

public class NonOpenChainError<V extends INonOpenChainErrorVisitor> extends AbstractReason<V> {

	public NonOpenChainError(IAnimationEvent event) {
		super(event);
	}

	@Override
	public <W extends V> void accept(W v) {
		v.visitNonOpenChain(this);
	}

}
