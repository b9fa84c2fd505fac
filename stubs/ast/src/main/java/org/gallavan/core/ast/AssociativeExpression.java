/*
 * Stand-in for the platform's formula library, written from its callers:
 * an n-ary expression (∪ ∩ ∘ ; overriding + ∗), with at least two operands.
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.List;

public class AssociativeExpression extends Expression {

	private final Expression[] children;

	AssociativeExpression(int tag, Expression[] children, SourceLocation location) {
		super(tag, location);
		this.children = children;
		// Operand types are not compared with each other here: ∪, ∩ and overriding keep the first
		// operand's type and + and ∗ get ℤ whatever the other operands are, whereas the library
		// leaves the expression untyped when they disagree.
		if (allTyped(children)) {
			final Type first = children[0].getType();
			final Type last = children[children.length - 1].getType();
			switch (tag) {
			case FCOMP: setType(Type.pow(Type.prod(Type.src(first), Type.tgt(last)))); break;
			case BCOMP: setType(Type.pow(Type.prod(Type.src(last), Type.tgt(first)))); break;
			case PLUS: case MUL: setType(new IntegerType()); break;
			default: setType(first); break;
			}
		}
	}

	/** A copy of the operand array (holding the operands themselves). */
	public Expression[] getChildren() {
		return children.clone();
	}

	@Override
	Formula<?>[] kids() {
		return children.clone();
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		final Expression[] c = new Expression[kids.length];
		System.arraycopy(kids, 0, c, 0, kids.length);
		return keepType(new AssociativeExpression(getTag(), c, getSourceLocation()));
	}

	@Override
	Expression flatten() {
		final List<Expression> flat = new ArrayList<>();
		for (Expression child : children) {
			if (child.getTag() == getTag()) {
				flat.addAll(List.of(((AssociativeExpression) child).children));
			} else {
				flat.add(child);
			}
		}
		return flat.size() == children.length ? this
				: keepType(new AssociativeExpression(getTag(), flat.toArray(new Expression[0]), getSourceLocation()));
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case BUNION: return v.enterBUNION(this);
		case BINTER: return v.enterBINTER(this);
		case BCOMP: return v.enterBCOMP(this);
		case FCOMP: return v.enterFCOMP(this);
		case OVR: return v.enterOVR(this);
		case PLUS: return v.enterPLUS(this);
		case MUL: return v.enterMUL(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case BUNION: return v.exitBUNION(this);
		case BINTER: return v.exitBINTER(this);
		case BCOMP: return v.exitBCOMP(this);
		case FCOMP: return v.exitFCOMP(this);
		case OVR: return v.exitOVR(this);
		case PLUS: return v.exitPLUS(this);
		case MUL: return v.exitMUL(this);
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
		for (int i = 0; i < children.length; i++) {
			if (i > 0) {
				p.append(" " + Printer.op(getTag()) + " ");
			}
			p.sub(children[i], prio() + 1);
		}
	}
}
