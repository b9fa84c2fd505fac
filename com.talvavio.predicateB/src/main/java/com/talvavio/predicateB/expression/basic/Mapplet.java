/*
 * Pair expression built from two sub-expressions. It registers as a listener on each non-constant
 * side, so a change on either side is relayed to its own listeners through change. Whether the
 * pair is constant is decided at init from both sides. getImmutableValue copies non-constant sides
 * into a new pair. Ordering and equalsB look at the left side first, then the right. The reader
 * constructor reads left then right, the same order writeFields writes them.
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

public class Mapplet<E extends IExpression<E>, F extends IExpression<F>> extends AData implements IMapplet<E, F>,
		IDataListener {
	private final IExpression<E> left;
	private final IExpression<F> right;
	/**
	 * Set by init; true only when both sides were constant at that moment.
	 */
	private boolean constant;

	/**
	 * Shared by both constructors. It must run after left and right are assigned, because it reads
	 * both.
	 */
	private void init() {
		this.constant = right.isConstant() && left.isConstant();
		if (!left.isConstant()) {
			left.addDataListener(this);
		}
		if (!right.isConstant()) {
			right.addDataListener(this);
		}
	}
	
	public Mapplet(final IExpression<E> l, final IExpression<F> r) {
		assert l != null && r != null;
		this.left = l;
		this.right = r;
		init();
	}
	
	public Mapplet(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.left = (IExpression<E>) reader.readObject();
		this.right = (IExpression<F>) reader.readObject();
		init();
	}
	
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.left);
		writer.writeObject(this.right);
		init();
	}
	
	@Override
	public IExpression<E> getLeft() {
		return this.left;
	}

	@Override
	public IExpression<F> getRight() {
		return this.right;
	}

	@Override
	public IMapplet<E, F> getImmutableValue() {
		if (this.constant) {
			return this;
		} else {
			// A constant side is reused as is; only a non-constant side is asked for its immutable
			// value.
			final IExpression<E> nLeft = left.isConstant() ? left : left.getImmutableValue();
			final IExpression<F> nRight = right.isConstant() ? right : right.getImmutableValue();
			return new Mapplet<>(nLeft, nRight);
		}
	}

	@Override
	public int compareTo(final IExpression<IMapplet<E, F>> o) {
		int result;
		final IMapplet<E, F> m = o.getMutableValue();
		// Lexicographic: the left side decides unless it compares 0. For pairs (1,5) and (1,3),
		// the left sides tie, so the right comparison gives the result.
		result = this.left.compareTo(m.getLeft());
		if (result == 0) {
			result = this.right.compareTo(m.getRight());
		}
		return result;
	}

	@Override
	public IMapplet<E, F> getMutableValue() {
		return this;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		final E x = getLeft().getMutableValue();
		// A nested pair is put in parentheses so that a pair whose left side is a pair prints
		// differently from one whose right side is a pair.
		if (x instanceof IMapplet) {
			result.append("(" + x.toString() + ")");
		} else {
			result.append(x.toString());
		}
		result.append(" \u21a6 ");
		final F y = getRight().getMutableValue();
		if (y instanceof IMapplet) {
			result.append("(" + y.toString() + ")");
		} else {
			result.append(y.toString());
		}
		return result.toString();
	}

	@Override
	public boolean isConstant() {
		return this.constant;
	}

	@Override
	public void change() {
		fireChange();
	}

	@Override
	public boolean isFiniteSet() {
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitMapplet(this);
	}

	@Override
	public boolean equalsB(final IExpression<IMapplet<E, F>> expr) {
		return this.left.equalsB(expr.getMutableValue().getLeft())
				&& this.right.equalsB(expr.getMutableValue().getRight());
	}

	@Override
	public boolean isClosed() {
		// Closed only when both sides are closed.
		if (left.isClosed() && right.isClosed()) {
			return true;
		}
		return false;
	}
	
	@Override
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.MAPSTO, this.left.toExpression(), this.right.toExpression(), null);
	}
}
