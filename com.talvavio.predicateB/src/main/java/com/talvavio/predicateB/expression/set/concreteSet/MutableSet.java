/*
 * Represents an enumerated set whose elements may be non-constant expressions, and evaluates it on
 * demand by building an EnumeratedBSet from the elements' current immutable values. Each
 * constructor stores the element array and then registers this set as a data listener on every
 * non-constant element. Unlike EnumeratedBSet, it keeps elements in their given order with
 * repeats, and serializes and converts them that way.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class MutableSet<E extends IExpression<E>> extends ADeferredSet<E> implements ISet<E>, IDataListener {

	/**
	 * Array order is used for serialization and toExpression; repeated values merge only when
	 * createSet copies them into a TreeSet.
	 */
	private final IExpression<E>[] elts;

	@SuppressWarnings("unchecked")
	public MutableSet(final IExpression<E>[] elts) {
		this.elts = elts;
		this.addListener();
	}

	@SuppressWarnings("unchecked")
	public MutableSet(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		final int count = reader.readInt();
		this.elts = new IExpression[count];
		for (int i = 0; i < count; i++) {
			this.elts[i] = (IExpression<E>) reader.readObject();
		}
		// Listeners are registered only after every slot is filled, since addListener reads each
		// element.
		this.addListener();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeInt(this.elts.length);
		for (int i = 0; i < this.elts.length; i++) {
			writer.writeObject(this.elts[i]);
		}
	}

	public MutableSet(final ArrayList<IExpression> s) {
		IExpression[] tmp = new IExpression[s.size()];
		tmp = s.toArray(tmp);
		this.elts = tmp;
		this.addListener();
	}

	protected void addListener() {
		for (final IExpression<E> e : this.elts) {
			if (!e.isConstant()) {
				e.addDataListener(this);
			}
		}
	}

	@Override
	protected ISet<E> createSet() {
		final TreeSet<IExpression<E>> tmp = new TreeSet<IExpression<E>>(new ExpressionComparator());
		for (final IExpression<E> elt : this.elts) {
			// Elements whose values compare equal collapse here; e.g. two elements that both
			// currently evaluate to 1 give the one-element set {1}.
			tmp.add(elt.getImmutableValue());
		}
		return new EnumeratedBSet<E>(tmp);
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public boolean isFiniteSet() {
		return true;
	}

	@Override
	public boolean isClosed() {
		boolean result = true;
		// The update clause stores the current element's isClosed result before advancing, so the
		// loop stops after the first non-closed element; cancellation is checked before each
		// element.
		for (int index = 0; index < this.elts.length && result; result = this.elts[index].isClosed(), index++) {
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitMutableSet(this);
	}

	@Override
	public Expression toExpression() {
		final Collection<Expression> expressions = new ArrayList<Expression>();
		for (final IExpression<?> e : this.elts) {
			expressions.add(e.toExpression());
		}
		return ff.makeSetExtension(expressions, null);
	}
}
