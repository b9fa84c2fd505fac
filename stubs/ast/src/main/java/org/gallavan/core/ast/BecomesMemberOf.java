/*
 * Stand-in for the platform's formula library, written from its callers:
 * x :∈ S.
 */
package org.gallavan.core.ast;

/**
 * Holds one assigned identifier and its set, ordered so withKids reads kids[0], kids[1].
 */
public class BecomesMemberOf extends Assignment {

	private final Expression set;

	BecomesMemberOf(FreeIdentifier assigned, Expression set, SourceLocation location) {
		super(BECOMES_MEMBER_OF, new FreeIdentifier[] { assigned }, location);
		this.set = set;
	}

	public Expression getSet() {
		return set;
	}

	@Override
	Formula<?>[] kids() {
		return kids(set);
	}

	@Override
	Assignment withKids(Formula<?>[] kids) {
		return new BecomesMemberOf((FreeIdentifier) kids[0], (Expression) kids[1], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterBECOMES_MEMBER_OF(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitBECOMES_MEMBER_OF(this);
	}

	@Override
	void print(Printer p) {
		super.print(p);
		p.sub(set, Printer.QUANTIFIED);
	}
}
