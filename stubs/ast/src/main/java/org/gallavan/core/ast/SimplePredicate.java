/*
 * Stand-in for the platform's formula library, written from its callers:
 * finite(S).
 */
package org.gallavan.core.ast;

public class SimplePredicate extends Predicate {

	private final Expression expression;

	SimplePredicate(int tag, Expression expression, SourceLocation location) {
		super(tag, location);
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	Formula<?>[] kids() {
		return new Formula<?>[] { expression };
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		return new SimplePredicate(getTag(), (Expression) kids[0], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterKFINITE(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitKFINITE(this);
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		p.append(Printer.op(getTag()) + "(");
		p.sub(expression, Printer.QUANTIFIED);
		p.append(")");
	}
}
