/*
 * Stand-in for the platform's formula library, written from its callers:
 * the type ℤ.
 */
package org.gallavan.core.ast;

public class IntegerType extends Type {

	IntegerType() {
	}

	@Override
	public Expression toExpression(FormulaFactory ff) {
		return ff.makeAtomicExpression(Formula.INTEGER, null);
	}

	@Override
	void print(StringBuilder sb, boolean inProduct) {
		sb.append('\u2124');
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntegerType;
	}

	@Override
	public int hashCode() {
		return 1;
	}
}
