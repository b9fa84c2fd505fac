/*
 * Stand-in for the platform's formula library, written from its callers:
 * the declaration of a bound identifier by a quantifier, a set comprehension, a λ or a
 * becomes-such-that assignment (its primed identifiers).
 */
package org.gallavan.core.ast;

public class BoundIdentDecl extends Formula<BoundIdentDecl> {

	private static final Formula<?>[] NONE = {};

	private final String name;
	private Type type;

	BoundIdentDecl(String name, SourceLocation location, Type type) {
		super(BOUND_IDENT_DECL, location);
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	void setType(Type type) {
		this.type = type;
	}

	@Override
	public boolean isTypeChecked() {
		return type != null;
	}

	@Override
	Formula<?>[] kids() {
		return NONE;
	}

	@Override
	BoundIdentDecl withKids(Formula<?>[] kids) {
		return this;
	}

	@Override
	BoundIdentDecl applyRewriter(IFormulaRewriter rewriter) {
		return this;
	}

	@Override
	public boolean accept(IVisitor v) {
		return v.visitBOUND_IDENT_DECL(this);
	}

	@Override
	boolean sameData(Formula<?> other) {
		final BoundIdentDecl o = (BoundIdentDecl) other;
		return name.equals(o.name) && (type == null || o.type == null || type.equals(o.type));
	}

	@Override
	int dataHash() {
		return name.hashCode();
	}

	@Override
	void print(Printer p) {
		p.append(name);
		p.typeOf(type);
	}
}
