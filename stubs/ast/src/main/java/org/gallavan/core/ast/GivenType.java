/*
 * Stand-in for the platform's formula library, written from its callers:
 * the type of the elements of a carrier set.
 */
package org.gallavan.core.ast;

public class GivenType extends Type {

	private final String name;

	GivenType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public Expression toExpression(FormulaFactory ff) {
		return ff.makeFreeIdentifier(name, null, new PowerSetType(this));
	}

	@Override
	void print(StringBuilder sb, boolean inProduct) {
		sb.append(name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GivenType && name.equals(((GivenType) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
