/*
 * Evaluates a quantified union: for each assignment from an iterator made by iteratorProvider, the
 * value of y is merged in when body holds. exprRef lists the expressions to watch. init marks the
 * set constant only if all of them are constant and registers for changes on the others.
 * writeFields writes the fields in the order the reader constructor reads them, then the count and
 * each reference; expr is not written.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.expression.set.upto.UptoUnion;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.IFreeIdentifierManager;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class QUnion<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<F> {

	private final IPredicate iterP, body;
	private final IAffectationIteratorProvider<F> iteratorProvider;
	private final IFreeIdentifierManager freeIdentM;
	private final IVariable<E> x;
	private IExpression<ISet<F>> y;
	private boolean constant;
	private ArrayList<IExpression<?>> exprRef;
	private final Expression expr;

	private void init() {
		boolean constanteTmp = true;

		// An empty exprRef leaves the set constant.
		for (final IExpression<?> e : this.exprRef)
			if (!e.isConstant()) {
				e.addDataListener(this);
				constanteTmp = false;
			}

		this.constant = constanteTmp;
	}

	public QUnion(final IVariable<E> x, final IExpression<ISet<F>> y, final IAffectationIteratorProvider<F> iteratorProvider, final IFreeIdentifierManager curFreeIdentManager,
			final IPredicate body, final IPredicate iter, final ArrayList<IExpression<?>> exprRef, final Expression expr) {
		this.y = y;
		this.x = x;
		this.iteratorProvider = iteratorProvider;
		this.body = body;
		this.iterP = iter;
		this.freeIdentM = curFreeIdentManager;
		this.exprRef = exprRef;
		this.expr = expr;
		this.init();
	}

	public QUnion(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.y = (IExpression<ISet<F>>) reader.readObject();
		this.x = (IVariable<E>) reader.readObject();
		this.iteratorProvider = (IAffectationIteratorProvider<F>) reader.readObject();
		this.body = (IPredicate) reader.readObject();
		this.iterP = (IPredicate) reader.readObject();
		this.freeIdentM = (IFreeIdentifierManager) reader.readObject();
		final int count = reader.readInt();

		this.exprRef = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
			this.exprRef.add((IExpression<?>) reader.readObject());
		// expr is not serialized, so a read instance holds none and its toExpression returns null.
		this.expr = null;
		this.init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.y);
		writer.writeObject(this.x);
		writer.writeObject(this.iteratorProvider);
		writer.writeObject(this.body);
		writer.writeObject(this.iterP);
		writer.writeObject(this.freeIdentM);
		writer.writeInt(this.exprRef.size());
		for (int i = 0; i < this.exprRef.size(); i++)
			writer.writeObject(this.exprRef.get(i));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ISet<F> createSet() {
		// Each build gets a new assignment iterator; body and y are evaluated after each setNext,
		// so they see the assignment just made.
		final IAffectationIterator ite = this.iteratorProvider.getIterator();
		final TreeSet<IExpression<F>> t1 = new TreeSet<>(new ExpressionComparator());
		final UptoUnion result = new UptoUnion();
		boolean upto = false;

		while (ite.setNext())
			if (this.body.isHold()) {
				final ISet<F> s = this.y.getMutableValue();
				// IUpto values are kept whole in an UptoUnion, and once any appears, that union is
				// returned instead of the enumerated set.
				if (s instanceof IUpto) {
					upto = true;
					result.add((IUpto) s.getImmutableValue());
				} else
					for (final IExpression<F> e : s)
						t1.add(e.getImmutableValue());
			}
		if (upto)
			return (ISet<F>) (ISet) result;
		// Otherwise the enumerated elements are returned: {1,2} and {2,3} from two holding
		// assignments give {1,2,3}, and no holding assignment gives the empty set.
		return new EnumeratedBSet<F>(t1);
	}

	@Override
	public boolean isConstant() {
		return this.constant;
	}

	/**
	 * @return true
	 */
	@Override
	public boolean isFiniteSet() {
		// Reported without consulting y or exprRef.
		return true;
	}

	@Override
	public boolean isClosed() {
		// Closed only if every watched expression is closed; an empty exprRef gives true.
		boolean result = true;
		for (final IExpression<?> e : this.exprRef)
			if (!e.isClosed()) {
				result = false;
				break;
			}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitQUnion(this);
	}

	public IAffectationIteratorProvider<F> getIteratorProvider() {
		return this.iteratorProvider;
	}

	public IExpression<ISet<F>> getY() {
		return this.y;
	}

	@Override
	public Expression toExpression() {
		return this.expr;
	}
}
