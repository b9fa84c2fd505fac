/*
 * Stand-in for the platform's formula library, written from its callers:
 * a predicate (it has no type of its own).
 */
package org.gallavan.core.ast;

public abstract class Predicate extends Formula<Predicate> {

	Predicate(int tag, SourceLocation location) {
		super(tag, location);
	}
}
