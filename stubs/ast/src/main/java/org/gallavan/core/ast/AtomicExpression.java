/*
 * Stand-in for the platform's formula library, written from its callers:
 * the constants ℤ ℕ ℕ1 BOOL TRUE FALSE ∅ pred succ and the polymorphic atoms id, prj1, prj2
 * (whose type is given when built or set by the type checker).
 */
package org.gallavan.core.ast;

public class AtomicExpression extends Expression {

	private static final Formula<?>[] NONE = {};

	AtomicExpression(int tag, SourceLocation location, Type type) {
		super(tag, location);
		final Type z = new IntegerType();
		switch (tag) {
		case INTEGER: case NATURAL: case NATURAL1: type = Type.pow(z); break;
		case BOOL: type = Type.pow(new BooleanType()); break;
		case TRUE: case FALSE: type = new BooleanType(); break;
		case KPRED: case KSUCC: type = Type.pow(Type.prod(z, z)); break;
		default: break;
		}
		setType(type);
	}

	/** The atoms whose type is not fixed by their tag. */
	boolean isPolymorphic() {
		final int tag = getTag();
		return tag == EMPTYSET || tag == KID_GEN || tag == KPRJ1_GEN || tag == KPRJ2_GEN;
	}

	@Override
	Formula<?>[] kids() {
		return NONE;
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		return this;
	}

	@Override
	public boolean accept(IVisitor v) {
		switch (getTag()) {
		case INTEGER: return v.visitINTEGER(this);
		case NATURAL: return v.visitNATURAL(this);
		case NATURAL1: return v.visitNATURAL1(this);
		case BOOL: return v.visitBOOL(this);
		case TRUE: return v.visitTRUE(this);
		case FALSE: return v.visitFALSE(this);
		case EMPTYSET: return v.visitEMPTYSET(this);
		case KPRED: return v.visitKPRED(this);
		case KSUCC: return v.visitKSUCC(this);
		case KPRJ1_GEN: return v.visitKPRJ1_GEN(this);
		case KPRJ2_GEN: return v.visitKPRJ2_GEN(this);
		case KID_GEN: return v.visitKID_GEN(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		p.atom(Printer.op(getTag()), isPolymorphic() ? getType() : null);
	}
}
