/*
 * Negates a single number expression. Unlike the cached operators, getValue() recomputes the
 * negation from the operand each time it is called. When the operand is not constant, the
 * expression subscribes to it and forwards each of its change notifications. Both constructors
 * record constancy and subscribe in the same way, and serialization stores only the operand.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.data.IVisitable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public class UnMinus extends ANumber implements INumber, IDataListener {

	private final IExpression<INumber> number;
	private final boolean constant;


	public UnMinus(final IExpression<INumber> number) {
		this.number = number;
		// Constancy is copied from the operand once, at construction, and is not updated later.
		this.constant = number.isConstant();
		if (!constant) {
			number.addDataListener(this);
		}
	}

	
	public UnMinus(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.number = (IExpression<INumber>) reader.readObject();
		this.constant = number.isConstant();
		if (!constant) {
			number.addDataListener(this);
		}
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(number);
	}

	@Override
	public INumber getImmutableValue() {
		return new DefaultNumber(getValue());
	}

	@Override
	public INumber getMutableValue() {
		// The expression acts as its own mutable value, so readers always see the current
		// negation.
		return this;
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public void change() {
		// There is no cache to clear, so every operand change is forwarded to listeners.
		fireChange();
	}

	@Override
	public Rational getValue() {
		// For an operand of 4 this returns -4, computed fresh on each call.
		return number.getMutableValue().getValue().negate();
	}

	@Override
	public String toString() {
		// Prints a minus sign character directly followed by the operand's text.
		return new StringBuilder("\u2212").append(number).toString();
	}

	@Override
	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return this.number.isClosed();
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitUnMinus(this);
	}

	public IVisitable getNumber() {
		return number;
	}

	@Override
	public Expression toExpression() {
		// The formula uses the fixed unary minus tag rather than a subclass-supplied one.
		return ff.makeUnaryExpression(Expression.UNMINUS, number.toExpression(), null);
	}

}
