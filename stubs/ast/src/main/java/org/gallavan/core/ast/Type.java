/*
 * Stand-in for the platform's formula library, written from its callers:
 * the type of an expression: a given set, ℤ, BOOL, a power set ℙ(T) or a product S×T.
 * Types compare by value.
 */
package org.gallavan.core.ast;

public abstract class Type {

	Type() {
	}

	/** The element type of a power set, else null. */
	public Type getBaseType() {
		return null;
	}

	/** The expression that denotes the set of all values of this type. */
	public abstract Expression toExpression(FormulaFactory ff);

	abstract void print(StringBuilder sb, boolean inProduct);

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		print(sb, false);
		return sb.toString();
	}

	// helpers that propagate an unknown (null) type

	static Type pow(Type t) {
		return t == null ? null : new PowerSetType(t);
	}

	static Type prod(Type l, Type r) {
		return l == null || r == null ? null : new ProductType(l, r);
	}

	static Type base(Type t) {
		return t == null ? null : t.getBaseType();
	}

	/** S for a relational type ℙ(S×T), else null. */
	static Type src(Type t) {
		final Type b = base(t);
		return b instanceof ProductType ? ((ProductType) b).getLeft() : null;
	}

	/** T for a relational type ℙ(S×T), else null. */
	static Type tgt(Type t) {
		final Type b = base(t);
		return b instanceof ProductType ? ((ProductType) b).getRight() : null;
	}
}
