/*
 * Stand-in for the platform's formula library, written from its callers:
 * partition(S, A, B, …), the first child being the set partitioned.
 */
package org.gallavan.core.ast;

public class MultiplePredicate extends Predicate {

	private final Expression[] children;

	MultiplePredicate(int tag, Expression[] children, SourceLocation location) {
		super(tag, location);
		this.children = children;
	}

	public Expression[] getChildren() {
		return children.clone();
	}

	@Override
	Formula<?>[] kids() {
		return children.clone();
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		final Expression[] c = new Expression[kids.length];
		System.arraycopy(kids, 0, c, 0, kids.length);
		return new MultiplePredicate(getTag(), c, getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterKPARTITION(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitKPARTITION(this);
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		p.append(Printer.op(getTag()) + "(");
		p.list(children, Printer.MAPLET);
		p.append(")");
	}
}
