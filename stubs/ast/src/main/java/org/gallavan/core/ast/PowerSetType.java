/*
 * Stand-in for the platform's formula library, written from its callers:
 * the type ℙ(T) of the sets of T; when T is a product S×U it is a relational type.
 */
package org.gallavan.core.ast;

public class PowerSetType extends Type {

	private final Type base;

	PowerSetType(Type base) {
		this.base = base;
	}

	@Override
	public Type getBaseType() {
		return base;
	}

	/** S for ℙ(S×T), else null. */
	public Type getSource() {
		return base instanceof ProductType ? ((ProductType) base).getLeft() : null;
	}

	/** T for ℙ(S×T), else null. */
	public Type getTarget() {
		return base instanceof ProductType ? ((ProductType) base).getRight() : null;
	}

	@Override
	public Expression toExpression(FormulaFactory ff) {
		return ff.makeUnaryExpression(Formula.POW, base.toExpression(ff), null);
	}

	@Override
	void print(StringBuilder sb, boolean inProduct) {
		sb.append("\u2119(");
		base.print(sb, false);
		sb.append(')');
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PowerSetType && base.equals(((PowerSetType) obj).base);
	}

	@Override
	public int hashCode() {
		return 3 + 7 * base.hashCode();
	}
}
