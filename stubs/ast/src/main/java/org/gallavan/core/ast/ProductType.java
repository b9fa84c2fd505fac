/*
 * Stand-in for the platform's formula library, written from its callers:
 * the type S×T of pairs (× groups to the left: S×T×U is (S×T)×U).
 */
package org.gallavan.core.ast;

public class ProductType extends Type {

	private final Type left;
	private final Type right;

	ProductType(Type left, Type right) {
		this.left = left;
		this.right = right;
	}

	public Type getLeft() {
		return left;
	}

	public Type getRight() {
		return right;
	}

	@Override
	public Expression toExpression(FormulaFactory ff) {
		return ff.makeBinaryExpression(Formula.CPROD, left.toExpression(ff), right.toExpression(ff), null);
	}

	@Override
	void print(StringBuilder sb, boolean inProduct) {
		if (inProduct) {
			sb.append('(');
		}
		left.print(sb, false);
		sb.append('\u00d7');
		right.print(sb, true);
		if (inProduct) {
			sb.append(')');
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProductType && left.equals(((ProductType) obj).left)
				&& right.equals(((ProductType) obj).right);
	}

	@Override
	public int hashCode() {
		return 5 + 11 * left.hashCode() + 13 * right.hashCode();
	}
}
