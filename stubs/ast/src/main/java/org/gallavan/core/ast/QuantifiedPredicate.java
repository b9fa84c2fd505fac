/*
 * Stand-in for the platform's formula library, written from its callers:
 * ∀x·P and ∃x·P; inside P the declared identifiers are bound identifiers, the last declared
 * having index 0.
 */
package org.gallavan.core.ast;

public class QuantifiedPredicate extends Predicate {

	private final BoundIdentDecl[] decls;
	private final Predicate predicate;

	QuantifiedPredicate(int tag, BoundIdentDecl[] decls, Predicate predicate, SourceLocation location) {
		super(tag, location);
		this.decls = decls;
		this.predicate = predicate;
	}

	public BoundIdentDecl[] getBoundIdentDecls() {
		return decls.clone();
	}

	public Predicate getPredicate() {
		return predicate;
	}

	@Override
	Formula<?>[] kids() {
		final Formula<?>[] kids = new Formula<?>[decls.length + 1];
		System.arraycopy(decls, 0, kids, 0, decls.length);
		kids[decls.length] = predicate;
		return kids;
	}

	@Override
	int nbBound() {
		return decls.length;
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		final BoundIdentDecl[] d = new BoundIdentDecl[decls.length];
		System.arraycopy(kids, 0, d, 0, d.length);
		return new QuantifiedPredicate(getTag(), d, (Predicate) kids[d.length], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case FORALL: return v.enterFORALL(this);
		case EXISTS: return v.enterEXISTS(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case FORALL: return v.exitFORALL(this);
		case EXISTS: return v.exitEXISTS(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	int prio() {
		return Printer.QUANTIFIED;
	}

	@Override
	void print(Printer p) {
		final String[] names = p.binder(Printer.op(getTag()), decls);
		p.sub(predicate, Printer.QUANTIFIED);
		p.undeclare(names.length);
	}
}
