/*
 * Stand-in for the platform's formula library, written from its callers:
 * an integer literal (typed ℤ from the start).
 */
package org.gallavan.core.ast;

import java.math.BigInteger;

/**
 * Holds a BigInteger value typed as integer from construction; a negative value prints with a
 * minus sign and unary-minus priority.
 */
public class IntegerLiteral extends Expression {

	private static final Formula<?>[] NONE = {};

	private final BigInteger value;

	IntegerLiteral(BigInteger value, SourceLocation location) {
		super(INTLIT, location);
		this.value = value;
		setType(new IntegerType());
	}

	public BigInteger getValue() {
		return value;
	}

	@Override
	Formula<?>[] kids() {
		return NONE;
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		return this;
	}

	@Override
	public boolean accept(IVisitor v) {
		return v.visitINTLIT(this);
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	@Override
	boolean sameData(Formula<?> other) {
		return value.equals(((IntegerLiteral) other).value);
	}

	@Override
	int dataHash() {
		return value.hashCode();
	}

	@Override
	int prio() {
		return value.signum() < 0 ? Printer.UNARY_MINUS : 10;
	}

	@Override
	void print(Printer p) {
		p.append(value.signum() < 0 ? "\u2212" + value.negate() : value.toString());
	}
}
