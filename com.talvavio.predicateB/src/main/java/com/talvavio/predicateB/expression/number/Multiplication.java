/*
 * Multiplies every operand of an n-ary expression and caches the product in the inherited value
 * field. The cache is cleared by the inherited change() when a non-constant operand notifies it.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Formula;

public class Multiplication extends NaryNumberExpression implements INumber, IDataListener {

	public Multiplication(final IExpression<INumber>[] list) {
		super(list);
	}

	public Multiplication(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);

	}

	@Override
	public Rational getValue() {
		// A null cache means the product was never computed or was reset by change(), so it is
		// rebuilt from all operands.
		if (value == null) {
			assert (list.length > 0);
			// The product starts from the first operand rather than from one; for operands 2, 3, 4
			// it goes 2, 6, 24.
			Rational r = list[0].getMutableValue().getValue();
			for (int i = 1; i < list.length; i++) {
				r = r.times(list[i].getMutableValue().getValue());
			}
			value = r;
		}
		return value;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitMultiplication(this);
	}

	@Override
	public void change() {
		super.change();
	}

	@Override
	protected int getTag() {
		return Formula.MUL;
	}

}
