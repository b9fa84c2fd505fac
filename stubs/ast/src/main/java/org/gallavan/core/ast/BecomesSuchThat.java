/*
 * Stand-in for the platform's formula library, written from its callers:
 * x, y :∣ P. In P the after-values x', y' are bound identifiers declared by the primed
 * identifiers (y' having index 0); the before-values are the free identifiers x, y.
 */
package org.gallavan.core.ast;

public class BecomesSuchThat extends Assignment {

	private final BoundIdentDecl[] primed;
	private final Predicate condition;

	BecomesSuchThat(FreeIdentifier[] assigned, BoundIdentDecl[] primed, Predicate condition, SourceLocation location) {
		super(BECOMES_SUCH_THAT, assigned, location);
		this.primed = primed;
		this.condition = condition;
	}

	public BoundIdentDecl[] getPrimedIdents() {
		return primed.clone();
	}

	public Predicate getCondition() {
		return condition;
	}

	@Override
	Formula<?>[] kids() {
		final Formula<?>[] rest = new Formula<?>[primed.length + 1];
		System.arraycopy(primed, 0, rest, 0, primed.length);
		rest[primed.length] = condition;
		return kids(rest);
	}

	@Override
	int nbBound() {
		return primed.length;
	}

	@Override
	Assignment withKids(Formula<?>[] kids) {
		final BoundIdentDecl[] d = new BoundIdentDecl[primed.length];
		System.arraycopy(kids, assigned.length, d, 0, d.length);
		return new BecomesSuchThat(assigned(kids), d, (Predicate) kids[kids.length - 1], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterBECOMES_SUCH_THAT(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitBECOMES_SUCH_THAT(this);
	}

	@Override
	void print(Printer p) {
		super.print(p);
		final String[] names = p.declare(primed);
		p.sub(condition, Printer.QUANTIFIED);
		p.undeclare(names.length);
	}
}
