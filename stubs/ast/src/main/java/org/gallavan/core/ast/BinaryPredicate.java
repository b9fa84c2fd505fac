/*
 * Stand-in for the platform's formula library, written from its callers:
 * P ⇒ Q and P ⇔ Q.
 */
package org.gallavan.core.ast;

public class BinaryPredicate extends Predicate {

	private final Predicate left;
	private final Predicate right;

	/**
	 * Any tag is accepted here and fails only in enter or exit; the library's constructor rejects
	 * tags other than ⇒ and ⇔.
	 */
	BinaryPredicate(int tag, Predicate left, Predicate right, SourceLocation location) {
		super(tag, location);
		this.left = left;
		this.right = right;
	}

	public Predicate getLeft() {
		return left;
	}

	public Predicate getRight() {
		return right;
	}

	@Override
	Formula<?>[] kids() {
		return new Formula<?>[] { left, right };
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		return new BinaryPredicate(getTag(), (Predicate) kids[0], (Predicate) kids[1], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case LIMP: return v.enterLIMP(this);
		case LEQV: return v.enterLEQV(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case LIMP: return v.exitLIMP(this);
		case LEQV: return v.exitLEQV(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	int prio() {
		return Printer.IMPL;
	}

	@Override
	void print(Printer p) {
		p.sub(left, Printer.IMPL + 1);
		p.append(" " + Printer.op(getTag()) + " ");
		p.sub(right, Printer.IMPL + 1);
	}
}
