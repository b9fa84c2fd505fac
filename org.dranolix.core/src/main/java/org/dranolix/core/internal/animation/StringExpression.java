/*
 * Wraps a plain string as a constant, always closed expression so text values can sit among other
 * expressions. Comparison and equality go by the wrapped text, and the object is its own mutable
 * and immutable value. Listeners are ignored since the value cannot change, while visiting and
 * serialising throw UnsupportedOperationException.
 */
package org.dranolix.core.internal.animation;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.FormulaFactory;

public class StringExpression implements IExpression<StringExpression> {
	private final String value;

	public StringExpression(final String value) {
		this.value = value;
	}

	public int compareTo(final IExpression<StringExpression> o) {
		// The argument's mutable value is taken as a StringExpression; the same instance compares
		// equal at once, otherwise String.compareTo decides the order.
		final StringExpression e = o.getMutableValue();
		if (e == this) {
			return 0;
		}
		return value.compareTo(e.value);
	}

	@Override
	public boolean equalsB(final IExpression<StringExpression> expr) {
		final StringExpression e = expr.getMutableValue();
		if (e == this) {
			return true;
		}
		// Equality is by text, so two separate wrappers of the same string are equal.
		return e.value.equals(value);
	}

	@Override
	public StringExpression getImmutableValue() {
		return this;
	}

	@Override
	public StringExpression getMutableValue() {
		return this;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	public boolean isConstant() {
		return true;
	}

	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public void addDataListener(final IDataListener l) {
	}

	public void removeDataListener(final IDataListener l) {
	}

	public <V extends IDataVisitor> void accept(final V visitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public Expression toExpression() {
		// Converts back to a free identifier whose name is the wrapped string, passing null as the
		// second argument.
		return FormulaFactory.getDefault().makeFreeIdentifier(value, null);
	}

	public void toString(final StringBuilder builder) {
		builder.append(value);
	}

	public void writeFields(final IPredicateBWriter writer) throws IOException {
		throw new UnsupportedOperationException();
	}

}
