/*
 * Stand-in for the platform's formula library, written from its callers:
 * an action of an event: x ≔ E, x :∈ S or x :∣ P.
 */
package org.gallavan.core.ast;

public abstract class Assignment extends Formula<Assignment> {

	final FreeIdentifier[] assigned;

	Assignment(int tag, FreeIdentifier[] assigned, SourceLocation location) {
		super(tag, location);
		this.assigned = assigned;
	}

	/** The identifiers given a new value (unprimed). */
	public FreeIdentifier[] getAssignedIdentifiers() {
		return assigned.clone();
	}

	@Override
	boolean fixedKid(int i) {
		return i < assigned.length;
	}

	/** The sub-formulas, the assigned identifiers first. */
	Formula<?>[] kids(Formula<?>... rest) {
		final Formula<?>[] kids = new Formula<?>[assigned.length + rest.length];
		System.arraycopy(assigned, 0, kids, 0, assigned.length);
		System.arraycopy(rest, 0, kids, assigned.length, rest.length);
		return kids;
	}

	FreeIdentifier[] assigned(Formula<?>[] kids) {
		final FreeIdentifier[] a = new FreeIdentifier[assigned.length];
		System.arraycopy(kids, 0, a, 0, a.length);
		return a;
	}

	@Override
	Assignment applyRewriter(IFormulaRewriter rewriter) {
		return this;
	}

	@Override
	void print(Printer p) {
		p.list(assigned, Printer.ATOM);
		p.append(" " + Printer.op(getTag()) + " ");
	}
}
