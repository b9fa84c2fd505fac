/*
 * Pairs an evaluable predicate with an isWD flag; during guard evaluation that flag lets the guard
 * still be evaluated after an earlier guard has failed.
 */
package org.dranolix.core.internal.element;

import com.talvavio.predicateB.predicate.IPredicate;

import org.gallavan.core.ast.Predicate;

public class Guard {

	private final IPredicate predicate;
	private final boolean isWD;

	public Guard(IPredicate predicate, boolean isWD) {
		this.predicate = predicate;
		this.isWD=isWD;
	}

	public boolean isHold() {
		return predicate.isHold();
	}

	public Predicate toPredicate() {
		return predicate.toPredicate();
	}

	public boolean isWD() {
		return isWD;
	}

}
