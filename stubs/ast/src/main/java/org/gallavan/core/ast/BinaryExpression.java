/*
 * Stand-in for the platform's formula library, written from its callers:
 * an expression with two operands (↦, relation and function arrows, set and arithmetic
 * operators, function application f(x) and relational image r[s]).
 */
package org.gallavan.core.ast;

public class BinaryExpression extends Expression {

	private final Expression left;
	private final Expression right;

	BinaryExpression(int tag, Expression left, Expression right, SourceLocation location) {
		super(tag, location);
		this.left = left;
		this.right = right;
		// Operand types are not compared before the result type is set, so x ∖ y with two
		// different set types, f(x) with x outside f's source type, or a − b over non-integers
		// still gets a type, whereas the library leaves such an expression untyped.
		if (allTyped(left, right)) {
			setType(synthesize(tag, left.getType(), right.getType()));
		}
	}

	private static Type synthesize(int tag, Type l, Type r) {
		switch (tag) {
		case MAPSTO: return Type.prod(l, r);
		case REL: case TREL: case SREL: case STREL: case PFUN: case TFUN: case PINJ: case TINJ:
		case PSUR: case TSUR: case TBIJ: return Type.pow(Type.pow(Type.prod(Type.base(l), Type.base(r))));
		case SETMINUS: case RANRES: case RANSUB: return l;
		case DOMRES: case DOMSUB: return r;
		case CPROD: return Type.pow(Type.prod(Type.base(l), Type.base(r)));
		case DPROD: return Type.pow(Type.prod(Type.src(l), Type.prod(Type.tgt(l), Type.tgt(r))));
		case PPROD: return Type.pow(Type.prod(Type.prod(Type.src(l), Type.src(r)), Type.prod(Type.tgt(l), Type.tgt(r))));
		case UPTO: return Type.pow(new IntegerType());
		case FUNIMAGE: return Type.tgt(l);
		case RELIMAGE: return Type.pow(Type.tgt(l));
		// An unlisted tag also lands here and gets ℤ, failing only later in enter or exit; the
		// library's constructor rejects such a tag.
		default: return new IntegerType(); // MINUS DIV MOD EXPN
		}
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
	Expression withKids(Formula<?>[] kids) {
		return keepType(new BinaryExpression(getTag(), (Expression) kids[0], (Expression) kids[1], getSourceLocation()));
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case MAPSTO: return v.enterMAPSTO(this);
		case REL: return v.enterREL(this);
		case TREL: return v.enterTREL(this);
		case SREL: return v.enterSREL(this);
		case STREL: return v.enterSTREL(this);
		case PFUN: return v.enterPFUN(this);
		case TFUN: return v.enterTFUN(this);
		case PINJ: return v.enterPINJ(this);
		case TINJ: return v.enterTINJ(this);
		case PSUR: return v.enterPSUR(this);
		case TSUR: return v.enterTSUR(this);
		case TBIJ: return v.enterTBIJ(this);
		case SETMINUS: return v.enterSETMINUS(this);
		case CPROD: return v.enterCPROD(this);
		case DPROD: return v.enterDPROD(this);
		case PPROD: return v.enterPPROD(this);
		case DOMRES: return v.enterDOMRES(this);
		case DOMSUB: return v.enterDOMSUB(this);
		case RANRES: return v.enterRANRES(this);
		case RANSUB: return v.enterRANSUB(this);
		case UPTO: return v.enterUPTO(this);
		case MINUS: return v.enterMINUS(this);
		case DIV: return v.enterDIV(this);
		case MOD: return v.enterMOD(this);
		case EXPN: return v.enterEXPN(this);
		case FUNIMAGE: return v.enterFUNIMAGE(this);
		case RELIMAGE: return v.enterRELIMAGE(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case MAPSTO: return v.exitMAPSTO(this);
		case REL: return v.exitREL(this);
		case TREL: return v.exitTREL(this);
		case SREL: return v.exitSREL(this);
		case STREL: return v.exitSTREL(this);
		case PFUN: return v.exitPFUN(this);
		case TFUN: return v.exitTFUN(this);
		case PINJ: return v.exitPINJ(this);
		case TINJ: return v.exitTINJ(this);
		case PSUR: return v.exitPSUR(this);
		case TSUR: return v.exitTSUR(this);
		case TBIJ: return v.exitTBIJ(this);
		case SETMINUS: return v.exitSETMINUS(this);
		case CPROD: return v.exitCPROD(this);
		case DPROD: return v.exitDPROD(this);
		case PPROD: return v.exitPPROD(this);
		case DOMRES: return v.exitDOMRES(this);
		case DOMSUB: return v.exitDOMSUB(this);
		case RANRES: return v.exitRANRES(this);
		case RANSUB: return v.exitRANSUB(this);
		case UPTO: return v.exitUPTO(this);
		case MINUS: return v.exitMINUS(this);
		case DIV: return v.exitDIV(this);
		case MOD: return v.exitMOD(this);
		case EXPN: return v.exitEXPN(this);
		case FUNIMAGE: return v.exitFUNIMAGE(this);
		case RELIMAGE: return v.exitRELIMAGE(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	int prio() {
		return Printer.prio(getTag());
	}

	@Override
	void print(Printer p) {
		final int tag = getTag();
		if (tag == FUNIMAGE || tag == RELIMAGE) {
			// (id)(x) is not id(x), which is the unary form
			final boolean generic = left instanceof AtomicExpression && ((AtomicExpression) left).isPolymorphic()
					&& !(p.withTypes && left.getType() != null);
			p.sub(left, generic ? Printer.ATOM + 1 : Printer.POSTFIX);
			p.append(tag == FUNIMAGE ? "(" : "[");
			p.sub(right, Printer.QUANTIFIED);
			p.append(tag == FUNIMAGE ? ")" : "]");
			return;
		}
		final int prio = prio();
		p.sub(left, tag == MAPSTO ? prio : prio + 1);
		p.append(" " + Printer.op(tag) + " ");
		p.sub(right, prio + 1);
	}
}
