/*
 * Stand-in for the platform's formula library, written from its callers:
 * an expression with one operand (card, ℙ, ℙ1, union, inter, dom, ran, prj1, prj2, id, min,
 * max, converse ∼, unary minus).
 */
package org.gallavan.core.ast;

public class UnaryExpression extends Expression {

	private final Expression child;

	/**
	 * Any tag is accepted here; the library's constructor throws IllegalArgumentException for a
	 * tag that is not a unary expression's.
	 */
	UnaryExpression(int tag, Expression child, SourceLocation location) {
		super(tag, location);
		this.child = child;
		if (allTyped(child)) {
			// The type is derived from the child's without checking that it fits the operator, and
			// any tag not listed gets ℤ; the library leaves the node untyped when, say, KCARD or
			// KDOM gets a child that is not a set or a relation.
			setType(synthesize(tag, child.getType()));
		}
	}

	private static Type synthesize(int tag, Type c) {
		switch (tag) {
		case POW: case POW1: return Type.pow(c);
		case KUNION: case KINTER: return Type.base(c);
		case KDOM: return Type.pow(Type.src(c));
		case KRAN: return Type.pow(Type.tgt(c));
		case KPRJ1: return Type.pow(Type.prod(Type.base(c), Type.src(c)));
		case KPRJ2: return Type.pow(Type.prod(Type.base(c), Type.tgt(c)));
		case KID: return Type.pow(Type.prod(Type.base(c), Type.base(c)));
		case CONVERSE: return Type.pow(Type.prod(Type.tgt(c), Type.src(c)));
		default: return new IntegerType(); // KCARD KMIN KMAX UNMINUS
		}
	}

	public Expression getChild() {
		return child;
	}

	@Override
	Formula<?>[] kids() {
		return new Formula<?>[] { child };
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		return keepType(new UnaryExpression(getTag(), (Expression) kids[0], getSourceLocation()));
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case KCARD: return v.enterKCARD(this);
		case POW: return v.enterPOW(this);
		case POW1: return v.enterPOW1(this);
		case KUNION: return v.enterKUNION(this);
		case KINTER: return v.enterKINTER(this);
		case KDOM: return v.enterKDOM(this);
		case KRAN: return v.enterKRAN(this);
		case KPRJ1: return v.enterKPRJ1(this);
		case KPRJ2: return v.enterKPRJ2(this);
		case KID: return v.enterKID(this);
		case KMIN: return v.enterKMIN(this);
		case KMAX: return v.enterKMAX(this);
		case CONVERSE: return v.enterCONVERSE(this);
		case UNMINUS: return v.enterUNMINUS(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case KCARD: return v.exitKCARD(this);
		case POW: return v.exitPOW(this);
		case POW1: return v.exitPOW1(this);
		case KUNION: return v.exitKUNION(this);
		case KINTER: return v.exitKINTER(this);
		case KDOM: return v.exitKDOM(this);
		case KRAN: return v.exitKRAN(this);
		case KPRJ1: return v.exitKPRJ1(this);
		case KPRJ2: return v.exitKPRJ2(this);
		case KID: return v.exitKID(this);
		case KMIN: return v.exitKMIN(this);
		case KMAX: return v.exitKMAX(this);
		case CONVERSE: return v.exitCONVERSE(this);
		case UNMINUS: return v.exitUNMINUS(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	int prio() {
		final int tag = getTag();
		return tag == CONVERSE || tag == UNMINUS ? Printer.prio(tag) : Printer.ATOM;
	}

	@Override
	void print(Printer p) {
		final int tag = getTag();
		if (tag == CONVERSE) {
			p.sub(child, Printer.POSTFIX);
			p.append(Printer.op(tag));
		} else if (tag == UNMINUS) {
			p.append(Printer.op(tag));
			p.sub(child, Printer.UNARY_MINUS + 1);
		} else {
			p.append(Printer.op(tag) + "(");
			p.sub(child, Printer.QUANTIFIED);
			p.append(")");
		}
	}
}
