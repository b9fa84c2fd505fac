/*
 * Base for number operators computed from a whole set expression, such as a minimum. Each
 * constructor keeps the set and subscribes to it when it is not constant. getValue() computes
 * apply() lazily and keeps the result until change() clears it and notifies listeners. Only the
 * set is serialized; the cached value is transient and rebuilt on demand.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public abstract class SetOperator<E extends IExpression<E>> extends ANumber implements IDataListener {

	protected final IExpression<ISet<E>> set;
	private transient Rational value;

	public SetOperator(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Reads back the single set operand that writeFields stores.
		set = (IExpression<ISet<E>>) reader.readObject();
		if (!set.isConstant()) {
			set.addDataListener(this);
		}
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(set);
	}

	public SetOperator(final IExpression<ISet<E>> s) {
		this.set = s;
		if (!set.isConstant()) {
			set.addDataListener(this);
		}
	}

	protected abstract Rational apply();

	protected void init() {
		// apply() runs only when no value is cached, so its errors, such as an empty-set error,
		// surface on the first read after each change.
		if (value == null) {
			value = apply();
		}
	}

	@Override
	public Rational getValue() {
		init();
		return value;
	}

	@Override
	public boolean isConstant() {
		// Constancy is taken from the set at each call rather than stored.
		return set.isConstant();
	}

	@Override
	public void change() {
		// Notifies only when a value was cached, so repeated changes without a read fire one
		// notification.
		if (value != null) {
			value = null;
			fireChange();
		}
	}

	@Override
	public boolean isClosed() {
		return set.isClosed();
	}

	public IExpression<ISet<E>> getSet() {
		return set;
	}

	@Override
	public Expression toExpression() {
		// Converts to a unary formula node using the subclass tag with the converted set as its
		// child.
		return ff.makeUnaryExpression(getTag(), set.toExpression(), null);
	}

	
	protected abstract int getTag();

}
