/*
 * Stand-in for the platform's formula library, written from its callers:
 * x, y ≔ E, F (the expressions in the order of the identifiers).
 */
package org.gallavan.core.ast;

public class BecomesEqualTo extends Assignment {

	private final Expression[] expressions;

	BecomesEqualTo(FreeIdentifier[] assigned, Expression[] expressions, SourceLocation location) {
		super(BECOMES_EQUAL_TO, assigned, location);
		this.expressions = expressions;
	}

	public Expression[] getExpressions() {
		return expressions.clone();
	}

	@Override
	Formula<?>[] kids() {
		return kids((Formula<?>[]) expressions);
	}

	@Override
	Assignment withKids(Formula<?>[] kids) {
		final Expression[] e = new Expression[expressions.length];
		System.arraycopy(kids, assigned.length, e, 0, e.length);
		return new BecomesEqualTo(assigned(kids), e, getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterBECOMES_EQUAL_TO(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitBECOMES_EQUAL_TO(this);
	}

	@Override
	void print(Printer p) {
		super.print(p);
		p.list(expressions, Printer.MAPLET);
	}
}
