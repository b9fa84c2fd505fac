/*
 * Stand-in for the platform's formula library, written from its callers:
 * the predicates ⊤ and ⊥ (equal to any other of the same tag).
 */
package org.gallavan.core.ast;

public class LiteralPredicate extends Predicate {

	private static final Formula<?>[] NONE = {};

	LiteralPredicate(int tag, SourceLocation location) {
		super(tag, location);
	}

	@Override
	Formula<?>[] kids() {
		return NONE;
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		return this;
	}

	@Override
	public boolean accept(IVisitor v) {
		switch (getTag()) {
		case BTRUE: return v.visitBTRUE(this);
		case BFALSE: return v.visitBFALSE(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		p.append(Printer.op(getTag()));
	}
}
