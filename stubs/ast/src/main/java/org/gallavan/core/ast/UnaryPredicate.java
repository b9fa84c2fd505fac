/*
 * Stand-in for the platform's formula library, written from its callers:
 * ¬P.
 */
package org.gallavan.core.ast;

public class UnaryPredicate extends Predicate {

	private final Predicate child;

	/**
	 * Any tag is accepted here; the library throws IllegalArgumentException unless it is ¬.
	 */
	UnaryPredicate(int tag, Predicate child, SourceLocation location) {
		super(tag, location);
		this.child = child;
	}

	public Predicate getChild() {
		return child;
	}

	@Override
	Formula<?>[] kids() {
		return new Formula<?>[] { child };
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		return new UnaryPredicate(getTag(), (Predicate) kids[0], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterNOT(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitNOT(this);
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	int prio() {
		return Printer.NEG;
	}

	@Override
	void print(Printer p) {
		p.append(Printer.op(getTag()));
		p.sub(child, Printer.PRED_ATOM);
	}
}
