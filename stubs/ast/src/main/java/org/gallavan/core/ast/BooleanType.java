/*
 * Stand-in for the platform's formula library, written from its callers:
 * the type BOOL.
 */
package org.gallavan.core.ast;

public class BooleanType extends Type {

	BooleanType() {
	}

	@Override
	public Expression toExpression(FormulaFactory ff) {
		return ff.makeAtomicExpression(Formula.BOOL, null);
	}

	@Override
	void print(StringBuilder sb, boolean inProduct) {
		sb.append("BOOL");
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BooleanType;
	}

	@Override
	public int hashCode() {
		return 2;
	}
}
