/*
 * Evaluates the relational image R[X], the set of right sides of the pairs in R whose left side is
 * in X. The image is computed lazily into a cached set on the first query that needs it, and
 * almost every ISet method is forwarded to that cache. When a non-constant operand changes,
 * change() clears the cache and passes the notification on, so the next query recomputes it.
 * Membership avoids building the image when R is not finite by probing R with each element of X
 * instead.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.SubRelationMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class RelImage<D extends IExpression<D>, O extends IExpression<O>> extends AData implements ISet<O>, IDataListener {

	/**
	 * The relation whose image is taken. It is written and read first in serialized form.
	 */
	protected final IExpression<ISet<IMapplet<D, O>>> R;

	protected final IExpression<ISet<D>> X;

	/**
	 * Fixed at init from the operands. It is not updated later, even though value is.
	 */
	private boolean constant;

	/**
	 * Cached image. It is null until setImage first runs and is reset to null by change().
	 */
	private ISet<O> value;

	/**
	 * Selects the pairs of R whose left side belongs to X. It is used only when R's value is not
	 * an IRelation.
	 */
	private IMatcher<IMapplet<D, O>> matcher;

	/**
	 * Computes constant before registering listeners, and registers this object only on operands
	 * that can change.
	 */
	private void init() {
		constant = R.isConstant() && X.isConstant();

		if (!R.isConstant()) {
			R.addDataListener(this);
		}
		if (!X.isConstant()) {
			X.addDataListener(this);
		}
		matcher = new SubRelationMatcher<D, O>(X);
	}

	public RelImage(final IExpression<ISet<IMapplet<D, O>>> f, final IExpression<ISet<D>> X) {
		this.R = f;
		this.X = X;
		init();
	}

	/**
	 * Reads R before X, matching writeFields.
	 */
	public RelImage(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		R = (IExpression<ISet<IMapplet<D, O>>>) reader.readObject();
		X = (IExpression<ISet<D>>) reader.readObject();
		init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(R);
		writer.writeObject(X);
	}

	/**
	 * Does nothing while a cached value exists. For a plain set, it filters R with the
	 * sub-relation matcher and collects the right sides into a comparator-ordered TreeSet, so
	 * {a|->1, a|->1, b|->2} with X={a} gives {1}. An IRelation computes the image itself through
	 * getImSet.
	 */
	private void setImage() {
		if (value == null) {
			if (!(R.getMutableValue() instanceof IRelation)) {
				final ISet<IMapplet<D, O>> tmp = R.getMutableValue().allElt(matcher);
				final TreeSet<IExpression<O>> set = new TreeSet<IExpression<O>>(new ExpressionComparator());
				for (final IExpression<IMapplet<D, O>> m : tmp) {
					set.add(m.getMutableValue().getRight().getImmutableValue());
				}
				value = new EnumeratedBSet<O>(set);
				return;
			} else {
				value = ((IRelation<D, O>) R.getMutableValue()).getImSet(X);
			}
		}
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	/**
	 * Drops the cache before firing, so listeners that query this set during the notification see
	 * the image recomputed from the new operands.
	 */
	@Override
	public void change() {
		value = null;
		fireChange();
	}

	/**
	 * Returns false only when neither R nor X is finite. If either one is finite, the image is
	 * reported as finite.
	 */
	@Override
	public boolean isFiniteSet() {
		if (!R.isFiniteSet() && !X.isFiniteSet()) {
			return false;
		}
		return true;
	}

	@Override
	public <F extends IMatcher<O>> ISet<O> allElt(final F m) {
		setImage();
		return value.allElt(m);
	}

	@Override
	public IExpression<O> anyElt() throws EmptySetException {
		setImage();
		return value.anyElt();
	}

	@Override
	public <F extends IMatcher<O>> IExpression<O> anyEltMatch(final F m) {
		setImage();
		return value.anyEltMatch(m);
	}

	@Override
	public ISet<O> anySubSet() {
		setImage();
		return value.anySubSet();
	}

	@Override
	public BigInteger card() {
		setImage();
		return value.card();
	}

	@Override
	public int compareTo(final IExpression<ISet<O>> o) {
		setImage();
		return value.compareTo(o);
	}

	/**
	 * For a finite R, checks membership in the cached image. Otherwise it tries each x of X and
	 * asks R whether x|->elt is present, returning true at the first hit and false when X is empty
	 * or nothing matches.
	 */
	@Override
	public boolean contains(final IExpression<O> elt) {
		if (R.isFiniteSet()) {
			setImage();
			return value.contains(elt);
		} else {
			for (final IExpression<D> x : X.getMutableValue()) {
				if (R.getMutableValue().contains(new Mapplet<D, O>(x, elt))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public ISet<O> getImmutableValue() {
		setImage();
		return value.getImmutableValue();
	}

	@Override
	public boolean includes(final ISet<O> s) {
		setImage();
		return value.includes(s);
	}

	/**
	 * Returns this object rather than the cache, so callers keep going through the lazy methods
	 * that refresh value after a change.
	 */
	@Override
	public ISet<O> getMutableValue() {
		return this;
	}

	/**
	 * Computes the image first, then prints it. The inherited toString is used only if value is
	 * still null.
	 */
	@Override
	public String toString() {
		setImage();
		if (value != null)
			return value.toString();
		return super.toString();
	}

	@Override
	public boolean isEmpty() {
		setImage();
		return value.isEmpty();
	}
	
	/**
	 * Closed only when both R and X are closed.
	 */
	@Override
	public boolean isClosed() {
		if (R.isClosed() && X.isClosed())
			return true;
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitRelImage(this);
	}

	public IExpression<ISet<IMapplet<D, O>>> getR() {
		return R;
	}

	public IExpression<ISet<D>> getX() {
		return X;
	}

	@Override
	public boolean equalsB(final IExpression<ISet<O>> expr) {
		setImage();
		return value.equalsB(expr);
	}

	@Override
	public Iterator<IExpression<O>> iterator() {
		setImage();
		return value.iterator();
	}

	@Override
	public Iterator<IExpression<O>> getAscendingIterator() {
		setImage();
		return value.getAscendingIterator();
	}

	@Override
	public Iterator<IExpression<O>> getRandomIterator() {
		setImage();
		return value.getRandomIterator();
	}

	@Override
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.RELIMAGE, R.toExpression(), X.toExpression(), null);
	}

}
