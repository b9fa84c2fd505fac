/*
 * Stand-in for the platform's formula library, written from its callers:
 * a set given by its members {a, b, c}. The member array given is kept (not copied), so a
 * subclass may rely on its runtime component type.
 */
package org.gallavan.core.ast;

public class SetExtension extends Expression {

	private final Expression[] members;

	protected SetExtension(Expression[] members, SourceLocation location, FormulaFactory factory) {
		this(members, location, (Type) null);
	}

	SetExtension(Expression[] members, SourceLocation location, Type type) {
		super(SETEXT, location);
		this.members = members;
		if (members.length > 0 && allTyped(members)) {
			type = Type.pow(members[0].getType());
		}
		setType(type);
	}

	/** A clone of the member array (same runtime component type, same members). */
	public Expression[] getMembers() {
		return members.clone();
	}

	@Override
	Formula<?>[] kids() {
		final Formula<?>[] kids = new Formula<?>[members.length];
		System.arraycopy(members, 0, kids, 0, members.length);
		return kids;
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		final Expression[] m = new Expression[kids.length];
		System.arraycopy(kids, 0, m, 0, kids.length);
		return keepType(new SetExtension(m, getSourceLocation(), (Type) null));
	}

	@Override
	boolean enter(IVisitor v) {
		return v.enterSETEXT(this);
	}

	@Override
	boolean exit(IVisitor v) {
		return v.exitSETEXT(this);
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	void print(Printer p) {
		if (members.length == 0) {
			p.atom("{}", getType());
			return;
		}
		p.append("{");
		p.list(members, Printer.MAPLET);
		p.append("}");
	}
}
