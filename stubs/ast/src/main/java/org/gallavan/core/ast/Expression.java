/*
 * Stand-in for the platform's formula library, written from its callers:
 * an expression, which carries a type once type-checked (or when built from typed parts).
 */
package org.gallavan.core.ast;

public abstract class Expression extends Formula<Expression> {

	private Type type;

	Expression(int tag, SourceLocation location) {
		super(tag, location);
	}

	public Type getType() {
		return type;
	}

	void setType(Type type) {
		this.type = type;
	}

	public ITypeCheckResult typeCheck(ITypeEnvironment environment, Type expectedType) {
		return TypeChecker.check(this, environment, expectedType);
	}

	@Override
	public boolean isTypeChecked() {
		return type != null && super.isTypeChecked();
	}

	@Override
	boolean sameData(Formula<?> other) {
		final Type t = ((Expression) other).type;
		return type == null || t == null || type.equals(t);
	}

	/** A rebuilt node keeps this node's type when it cannot work one out itself. */
	<E extends Expression> E keepType(E rebuilt) {
		if (rebuilt.getType() == null) {
			rebuilt.setType(type);
		}
		return rebuilt;
	}

	static boolean allTyped(Expression... expressions) {
		for (Expression e : expressions) {
			if (e.getType() == null) {
				return false;
			}
		}
		return true;
	}
}
