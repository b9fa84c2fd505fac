/*
 * Base for set operators over two operand sets of possibly different element types, producing
 * elements of a third type, with the result built lazily by ADeferredSet. Constancy is computed
 * once from both operands, and this set listens on each non-constant operand so that its changes
 * reach this set. Operands are written left then right, and the reader constructor reads them back
 * in that order.
 */
package com.talvavio.predicateB.expression.set.abstractSet;

import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.gallavan.core.ast.Expression;

/**
 * Class for binary operator sets
 * 
 *
 */
public abstract class ABinarySet<E extends IExpression<E>, F extends IExpression<F>, G extends IExpression<G>>
		extends ADeferredSet<G> {
	protected final IExpression<ISet<E>> left;
	protected final IExpression<ISet<F>> right;
	private boolean constant;

	/**
	 * Draws with anyElt instead of enumerating; hasNext never ends the walk, so the try budget
	 * does. The counter rises before the check, so with the default of 10 the tenth call throws
	 * InfiniteSetError after nine draws; an empty set becomes NoSuchElementException.
	 */
	protected class PartialRandomIterator implements Iterator<IExpression<G>> {
		static final int DEFAULT_MAX_TRY = 10;
		ABinarySet<E, F, G> set;
		int maxTry;
		int current;

		public PartialRandomIterator(ABinarySet<E, F, G> s, int maxTries) {
			set = s;
			maxTry = maxTries;
		}

		public PartialRandomIterator(ABinarySet<E, F, G> s) {
			this(s, DEFAULT_MAX_TRY);
		}

		public boolean hasNext() {
			return true;
		}

		public IExpression<G> next() {
			try {
				current++;
				if (current >= maxTry)
					throw new InfiniteSetError("Cannot find value");
				return set.anyElt();
			} catch (EmptySetException e) {
				throw new NoSuchElementException("Empty set");
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Init
	 */
	private void init() {
		// Needs both operand fields set; each constructor calls it last.
		constant = left.isConstant() && right.isConstant();
		if (!left.isConstant())
			left.addDataListener(this);
		if (!right.isConstant())
			right.addDataListener(this);
	}

	public ABinarySet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super();
		this.left = left;
		this.right = right;
		init();
	}

	public ABinarySet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		left = (IExpression<ISet<E>>) reader.readObject();
		right = (IExpression<ISet<F>>) reader.readObject();
		init();
	}

	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(left);
		writer.writeObject(right);
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public boolean isFiniteSet() {
		// Finite only when both operands are finite.
		if (left.isFiniteSet() && right.isFiniteSet()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isClosed() {
		if (left.isClosed() && right.isClosed()) {
			return true;
		}
		return false;
	}

	public IExpression<ISet<E>> getLeft() {
		return left;
	}

	public IExpression<ISet<F>> getRight() {
		return right;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expression toExpression() {
		// Builds the AST node from the subclass tag and both operands' expressions.
		return ff.makeBinaryExpression(getTag(), left.toExpression(), right.toExpression(), null);
	}

	/**
	 * Get the operator tag of the binary set: CARTESIAN PRODUCT, etc…
	 */
	protected abstract int getTag();
}
