/*
 * Shared base for number operators over an array of operand expressions, such as sums and
 * products. Construction, from an array or from a reader, records whether every operand is
 * constant and subscribes as a listener to each non-constant one. Subclasses fill the transient
 * value cache in getValue(). change() clears that cache and passes the notification on to this
 * expression's own listeners.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public abstract class NaryNumberExpression extends ANumber implements INumber, IDataListener {

	/**
	 * Called by both constructors after list is assigned; constant becomes true only if every
	 * operand is constant, so an empty list counts as constant.
	 */
	private void init() {
		boolean cst = true;
		for (final IExpression<INumber> e : list) {
			cst = cst && (e.isConstant());
			// Constant operands get no listener, since they are not expected to send change
			// notifications.
			if (!e.isConstant()) {
				e.addDataListener(this);
			}
		}
		constant = cst;
	}

	protected final IExpression<INumber>[] list;
	private boolean constant;

	// cache pour la reevaluation
	protected transient Rational value;

	public NaryNumberExpression(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Reads the operand count and then each operand, in the same order writeFields writes
		// them.
		final int size = reader.readInt();
		list = new IExpression[size];
		for (int i = 0; i < size; i++) {
			list[i] = (IExpression<INumber>) reader.readObject();
		}
		init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeInt(list.length);
		for (int i = 0; i < list.length; i++) {
			writer.writeObject(list[i]);
		}
	}

	public NaryNumberExpression(final IExpression<INumber>[] list) {
		assert list != null;
		this.list = list;
		init();
	}

	@Override
	public INumber getImmutableValue() {
		return new DefaultNumber(getValue());
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public void change() {
		// Notifies listeners only when a cached value existed, so repeated changes with no read in
		// between fire one notification.
		if (value != null) {
			value = null;
			fireChange();
		}
	}

	@Override
	public boolean isClosed() {
		// A constant expression is treated as closed without asking its operands.
		boolean result = constant;
		if (!result) {
			result = true;
			// Stops at the first operand that is not closed and checks for cancellation before
			// each operand.
			for (int index = 0; index < list.length && result; index++) {
				if (EvalPredMonitor.isCanceled()) {
					throw new InterruptError();
				}
				result = list[index].isClosed();
			}
		}
		return result;
	}

	public IExpression<INumber>[] getList() {
		// Returns the internal array itself, so callers that change it change this expression's
		// operands.
		return list;
	}

	@Override
	public Expression toExpression() {
		final Expression[] children = new Expression[list.length];
		for (int i = 0; i < list.length; i++) {
			children[i] = list[i].toExpression();
		}
		// Builds an associative formula node from the subclass tag and each operand's converted
		// form.
		return ff.makeAssociativeExpression(getTag(), children, null);
	}

	
	
	protected abstract int getTag();
	
	

}
