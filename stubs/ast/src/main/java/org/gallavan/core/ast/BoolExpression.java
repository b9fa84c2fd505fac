/*
 * Stand-in for the platform's formula library, written from its callers:
 * bool(P), the boolean value of a predicate.
 */
package org.gallavan.core.ast;

/**
 * Wraps one predicate, typed BOOL at construction only when that predicate is already
 * type-checked.
 */
public class BoolExpression extends Expression {

	private final Predicate predicate;

	BoolExpression(Predicate predicate, SourceLocation location) {
		super(KBOOL, location);
		this.predicate = predicate;
		if (predicate.isTypeChecked()) {
			setType(new BooleanType());
		}
	}

	public Predicate getPredicate() {
		return predicate;
	}

	@Override
	Formula<?>[] kids() {
		return new Formula<?>[] { predicate };
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		return keepType(new BoolExpression((Predicate) kids[0], getSourceLocation()));
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterKBOOL(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitKBOOL(this);
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		p.append(Printer.op(KBOOL) + "(");
		p.sub(predicate, Printer.QUANTIFIED);
		p.append(")");
	}
}
