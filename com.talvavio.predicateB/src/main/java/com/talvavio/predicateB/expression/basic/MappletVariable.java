/*
 * Pair-shaped variable whose whole state lives in two component variables, one per side. Setting,
 * locking, unlocking and freeing are passed to both components. Reading the value builds a fresh
 * Mapplet from the components' immutable values. It listens to both components from construction,
 * so a change in either one is relayed to its own listeners. isFree, isLocked and isClosed report
 * true only when both components do.
 */
package com.talvavio.predicateB.expression.basic;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public class MappletVariable<E extends IExpression<E>, F extends IExpression<F>> extends AData
		implements
			IVariable<IMapplet<E, F>>,
			IMapplet<E, F>,
			IDataListener {
	/**
	 * There is no value field of its own; left and right hold all the state.
	 */
	private final IVariable<E> left;

	private final IVariable<F> right;

	/**
	 * Called by both constructors after the components are assigned, so that component changes
	 * reach this variable's listeners.
	 */
	private void init() {
		this.left.addDataListener(this);
		this.right.addDataListener(this);
	}

	public MappletVariable(final IVariable<E> l, final IVariable<F> r) {
		assert l != null && r != null;
		this.left = l;
		this.right = r;
		init();
	}
	
	public MappletVariable(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.left = (IVariable<E>) reader.readObject();
		this.right = (IVariable<F>) reader.readObject();
		init();
	}
	
	@Override
	public void writeFields(IPredicateBWriter writer)
			throws IOException {
		writer.writeObject(this.left);
		writer.writeObject(this.right);
	}

	@Override
	public void setValue(final IExpression<IMapplet<E, F>> expr) {
		assert expr != null;
		// Skipped only when both components report locked. Otherwise the incoming pair's immutable
		// value is split and each half is handed to its component, then listeners are notified.
		if (!isLocked()) {
			this.left.setValue(expr.getImmutableValue().getLeft());
			this.right.setValue(expr.getImmutableValue().getRight());
			fireChange();
		}
	}

	@Override
	public IMapplet<E, F> getImmutableValue() {
		// A new Mapplet is built on every call, so callers get a separate object each time.
		return new Mapplet<>(this.left.getImmutableValue(),
				this.right.getImmutableValue());
	}

	@Override
	public IMapplet<E, F> getMutableValue() {
		return this;
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public int compareTo(final IExpression<IMapplet<E, F>> o) {
		int result;
		final IMapplet<E, F> m = o.getMutableValue();
		// The left component decides; the right component only breaks a tie.
		result = this.left.compareTo(m.getLeft());
		if (result == 0) {
			result = this.right.compareTo(m.getRight());
		}
		return result;
	}

	@Override
	public IVariable<E> getLeft() {
		return this.left;
	}

	@Override
	public IVariable<F> getRight() {
		return this.right;
	}

	@Override
	public void change() {
		fireChange();
	}

	@Override
	public IExpression<IMapplet<E, F>> getValue() {
		// Same construction as getImmutableValue: a new Mapplet of both components' immutable
		// values.
		return new Mapplet<E, F>(this.left.getImmutableValue(),
				this.right.getImmutableValue());
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public String toString() {
		return this.left + " \u21a6 " + this.right;
	}

	@Override
	public void makeFree() {
		// Frees both components; isFree then depends on both of them reporting free.
		this.right.makeFree();
		this.left.makeFree();
	}

	@Override
	public boolean isClosed() {
		if (left.isClosed() && right.isClosed()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFree() {
		if (left.isFree() && right.isFree()) {
			return true;
		}
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitMappletVariable(this);
	}

	@Override
	public boolean equalsB(final IExpression<IMapplet<E, F>> expr) {
		return this.left.equalsB(expr.getMutableValue().getLeft())
				&& this.right.equalsB(expr.getMutableValue().getRight());
	}

	@Override
	public boolean isLocked() {
		// Locked only when both sides are. Unlocking either one lets setValue assign again.
		if (left.isLocked() && right.isLocked()) {
			return true;
		}
		return false;
	}

	@Override
	public void lock(IExpression<IMapplet<E, F>> expr) {
		// Each component is locked to the immutable value of the matching half of expr.
		left.lock(expr.getMutableValue().getLeft().getImmutableValue());
		right.lock(expr.getMutableValue().getRight().getImmutableValue());
	}

	@Override
	public void unlock() {
		this.left.unlock();
		this.right.unlock();
	}
	
	@Override
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.MAPSTO, this.left.toExpression(), this.right.toExpression(), null);
	}

}
