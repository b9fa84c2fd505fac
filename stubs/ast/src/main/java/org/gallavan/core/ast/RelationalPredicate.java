/*
 * Stand-in for the platform's formula library, written from its callers:
 * a comparison of two expressions (= ≠ < ≤ > ≥ ∈ ∉ ⊂ ⊄ ⊆ ⊈).
 */
package org.gallavan.core.ast;

public class RelationalPredicate extends Predicate {

	private final Expression left;
	private final Expression right;

	RelationalPredicate(int tag, Expression left, Expression right, SourceLocation location) {
		super(tag, location);
		this.left = left;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	Formula<?>[] kids() {
		return new Formula<?>[] { left, right };
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		return new RelationalPredicate(getTag(), (Expression) kids[0], (Expression) kids[1], getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case EQUAL: return v.enterEQUAL(this);
		case NOTEQUAL: return v.enterNOTEQUAL(this);
		case LT: return v.enterLT(this);
		case LE: return v.enterLE(this);
		case GT: return v.enterGT(this);
		case GE: return v.enterGE(this);
		case IN: return v.enterIN(this);
		case NOTIN: return v.enterNOTIN(this);
		case SUBSET: return v.enterSUBSET(this);
		case NOTSUBSET: return v.enterNOTSUBSET(this);
		case SUBSETEQ: return v.enterSUBSETEQ(this);
		case NOTSUBSETEQ: return v.enterNOTSUBSETEQ(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case EQUAL: return v.exitEQUAL(this);
		case NOTEQUAL: return v.exitNOTEQUAL(this);
		case LT: return v.exitLT(this);
		case LE: return v.exitLE(this);
		case GT: return v.exitGT(this);
		case GE: return v.exitGE(this);
		case IN: return v.exitIN(this);
		case NOTIN: return v.exitNOTIN(this);
		case SUBSET: return v.exitSUBSET(this);
		case NOTSUBSET: return v.exitNOTSUBSET(this);
		case SUBSETEQ: return v.exitSUBSETEQ(this);
		case NOTSUBSETEQ: return v.exitNOTSUBSETEQ(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		p.sub(left, Printer.MAPLET);
		p.append(" " + Printer.op(getTag()) + " ");
		p.sub(right, Printer.MAPLET);
	}
}
