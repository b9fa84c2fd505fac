/*
 * Stand-in for the platform's formula library, written from its callers:
 * a predicate of a language extension. No extension exists here, so nothing builds one; the
 * class is there for the rewriter's method on it.
 */
package org.gallavan.core.ast;

public abstract class ExtendedPredicate extends Predicate {

	ExtendedPredicate(int tag, SourceLocation location) {
		super(tag, location);
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}
}
