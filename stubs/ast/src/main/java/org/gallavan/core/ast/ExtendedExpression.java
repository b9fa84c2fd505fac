/*
 * Stand-in for the platform's formula library, written from its callers:
 * an expression of a language extension. No extension exists here, so nothing builds one; the
 * class is there for the rewriter's method on it.
 */
package org.gallavan.core.ast;

public abstract class ExtendedExpression extends Expression {

	ExtendedExpression(int tag, SourceLocation location) {
		super(tag, location);
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}
}
