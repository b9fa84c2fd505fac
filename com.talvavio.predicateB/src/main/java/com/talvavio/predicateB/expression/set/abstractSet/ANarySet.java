/*
 * Base for associative set operators over any number of operand sets of one element type, with the
 * result built lazily by ADeferredSet. Finiteness and constancy are computed once at construction
 * as the conjunction over all children, so an empty child array counts as finite and constant.
 * Serialization writes the child count then each child in order, which the reader constructor
 * mirrors.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

/**
 * Class for n-ary associative operator sets
 * 
 *
 */
public abstract class ANarySet<E extends IExpression<E>> extends ADeferredSet<E> {
	protected final IExpression<ISet<E>>[] children;
	private boolean constant;
	private boolean finite;

	/**
	 * Init
	 */
	private void init() {
		// Each non-constant child gets this set as listener so its changes reach the cached
		// result.
		boolean finiteTmp = true;
		boolean constantTmp = true;
		for (IExpression<ISet<E>> child : children) {
			assert child != null;
			finiteTmp = finiteTmp && child.isFiniteSet();
			constantTmp = constantTmp && child.isConstant();

			if (!child.isConstant())
				child.addDataListener(this);
		}
		constant = constantTmp;
		finite = finiteTmp;
	}

	public ANarySet(IExpression<ISet<E>>[] childs) {
		super();
		assert childs != null;
		children = childs;
		init();
	}

	@SuppressWarnings("unchecked")
	public ANarySet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		int count = reader.readInt();
		children = new IExpression[count];
		for (int i = 0; i < children.length; ++i) {
			children[i] = (IExpression<ISet<E>>) reader.readObject();
		}
		init();
	}

	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeInt(children.length);
		for (int i = 0; i < children.length; ++i) {
			writer.writeObject(children[i]);
		}
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public boolean isFiniteSet() {
		return finite;
	}

	@Override
	public boolean isClosed() {
		// Children are asked in order and the loop stops after the first one that is not closed;
		// the cancel check runs before each child, and no children gives true.
		boolean result = true;
		for (int index = 0; index < children.length
				&& result; result = children[index].isClosed(), ++index) {
			if (EvalPredMonitor.isCanceled())
				throw new InterruptError();
		}
		return result;
	}

	public IExpression<ISet<E>>[] getChildren() {
		return children;
	}

	@Override
	public Expression toExpression() {
		// Converts every child and builds one associative node with the subclass tag.
		Expression[] cs = new Expression[children.length];
		for (int i = 0; i < cs.length; ++i) {
			cs[i] = children[i].toExpression();
		}
		return ff.makeAssociativeExpression(getTag(), cs, null);
	}

	protected abstract int getTag();

}
