/*
 * Stand-in for the platform's formula library, written from its callers:
 * an identifier declared outside the formula (variable, constant, carrier set, parameter).
 * Equal to another of the same name (and the same type when both are typed).
 */
package org.gallavan.core.ast;

public class FreeIdentifier extends Identifier {

	private final String name;

	FreeIdentifier(String name, SourceLocation location, Type type) {
		super(FREE_IDENT, location, type);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The same identifier with a prime added to its name (the after-value of a variable). */
	public FreeIdentifier withPrime(FormulaFactory ff) {
		return ff.makeFreeIdentifier(name + "'", getSourceLocation(), getType());
	}

	/** A declaration of a bound identifier with this name and type. */
	public BoundIdentDecl asDecl(FormulaFactory ff) {
		return ff.makeBoundIdentDecl(name, getSourceLocation(), getType());
	}

	@Override
	public boolean accept(IVisitor v) {
		return v.visitFREE_IDENT(this);
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	boolean sameData(Formula<?> other) {
		return super.sameData(other) && name.equals(((FreeIdentifier) other).name);
	}

	@Override
	int dataHash() {
		return name.hashCode();
	}

	@Override
	void print(Printer p) {
		p.append(name);
	}
}
