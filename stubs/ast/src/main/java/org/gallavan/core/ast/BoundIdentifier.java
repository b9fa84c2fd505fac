/*
 * Stand-in for the platform's formula library, written from its callers:
 * an occurrence of a bound identifier, as a de Bruijn index: 0 is the last identifier declared
 * by the innermost enclosing quantifier, and indices go on outward over whole declaration lists.
 * Equal to another with the same index (and the same type when both are typed).
 */
package org.gallavan.core.ast;

public class BoundIdentifier extends Identifier {

	private final int index;

	BoundIdentifier(int index, SourceLocation location, Type type) {
		super(BOUND_IDENT, location, type);
		this.index = index;
	}

	public int getBoundIndex() {
		return index;
	}

	@Override
	public boolean accept(IVisitor v) {
		return v.visitBOUND_IDENT(this);
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	boolean sameData(Formula<?> other) {
		return super.sameData(other) && index == ((BoundIdentifier) other).index;
	}

	@Override
	int dataHash() {
		return index;
	}

	@Override
	void print(Printer p) {
		p.append(p.boundName(index));
	}
}
