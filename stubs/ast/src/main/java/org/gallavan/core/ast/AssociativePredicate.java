/*
 * Stand-in for the platform's formula library, written from its callers:
 * an n-ary conjunction or disjunction.
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.List;

public class AssociativePredicate extends Predicate {

	private final Predicate[] children;

	/**
	 * Any number of operands is accepted here, none or one included, and any tag, which fails only
	 * later in enter or exit; the library's constructor rejects both.
	 */
	AssociativePredicate(int tag, Predicate[] children, SourceLocation location) {
		super(tag, location);
		this.children = children;
	}

	/** A copy of the operand array, holding the operands themselves. */
	public Predicate[] getChildren() {
		return children.clone();
	}

	@Override
	Formula<?>[] kids() {
		return children.clone();
	}

	@Override
	Predicate withKids(Formula<?>[] kids) {
		final Predicate[] c = new Predicate[kids.length];
		System.arraycopy(kids, 0, c, 0, kids.length);
		return new AssociativePredicate(getTag(), c, getSourceLocation());
	}

	@Override
	Predicate flatten() {
		final List<Predicate> flat = new ArrayList<>();
		for (Predicate child : children) {
			if (child.getTag() == getTag()) {
				flat.addAll(List.of(((AssociativePredicate) child).children));
			} else {
				flat.add(child);
			}
		}
		return flat.size() == children.length ? this
				: new AssociativePredicate(getTag(), flat.toArray(new Predicate[0]), getSourceLocation());
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case LAND: return v.enterLAND(this);
		case LOR: return v.enterLOR(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case LAND: return v.exitLAND(this);
		case LOR: return v.exitLOR(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Predicate applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	int prio() {
		return Printer.ANDOR;
	}

	@Override
	void print(Printer p) {
		for (int i = 0; i < children.length; i++) {
			if (i > 0) {
				p.append(" " + Printer.op(getTag()) + " ");
			}
			p.sub(children[i], Printer.ANDOR + 1);
		}
	}
}
