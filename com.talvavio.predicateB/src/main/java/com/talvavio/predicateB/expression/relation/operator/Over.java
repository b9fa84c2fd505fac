/*
 * Computes relational overriding of an ordered list of relations: for each left member, its pairs
 * come from the last relation in the list whose domain contains it. The list is fixed at
 * construction; init derives the constant and finite flags once and registers the instance as a
 * data listener of each non-constant member. createSet and both image methods scan the list from
 * last to first so later relations take precedence, while getDom and getRan go through the static
 * Relation helpers applied to this set.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class Over<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<E, F>>
		implements IRelation<E, F> {
	/**
	 * Ordered operands; a higher index overrides a lower one. writeFields stores the length and
	 * then each element, and the reader constructor reads them back in that order.
	 */
	protected final IExpression<ISet<IMapplet<E, F>>>[] list;
	protected boolean constant;
	protected boolean finite;

	private void init() {
		// Both flags start true, so an empty list counts as constant and finite; one non-constant
		// or infinite member clears the matching flag.
		boolean cons = true;
		boolean fin = true;
		for (IExpression<ISet<IMapplet<E, F>>> r : this.list) {
			cons = (r.isConstant() && cons);
			if (!r.isConstant())
				r.addDataListener(this);
			fin = (fin && r.isFiniteSet());
		}
		constant = cons;
		finite = fin;
	}

	public Over(IExpression<ISet<IMapplet<E, F>>>[] list) {
		this.list = list;
		init();
	}

	public Over(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		int count = reader.readInt();

		list = new IExpression[count];

		for (int i = 0; i < count; i++)
			list[i] = ((IExpression<ISet<IMapplet<E, F>>>) reader.readObject());
		init();
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeInt(list.length);

		for (int i = 0; i < list.length; i++)
			writer.writeObject(list[i]);
	}

	@Override
	protected ISet<IMapplet<E, F>> createSet() {
		Relation<E, F> result = new Relation<E, F>();
		ArrayList<IExpression<IMapplet<E, F>>> to_add = new ArrayList<IExpression<IMapplet<E, F>>>();
		// Example: list [{(1,a),(2,b)}, {(1,c)}] handles {(1,c)} first, then skips (1,a) because 1
		// is already in the domain, giving {(1,c),(2,b)}.
		for (int i = this.list.length - 1; i >= 0; i--) {
			ISet<IMapplet<E, F>> curR = list[i].getMutableValue();
			// Pairs are gathered before any are added, so several pairs from one relation with the
			// same left member all pass the domain check; adding them one by one would let the
			// first shut out the rest.
			to_add.clear();
			for (IExpression<IMapplet<E, F>> e : curR) {
				IExpression<E> curX = e.getMutableValue().getLeft();
				if (!result.domContains(curX)) {
					to_add.add( e);
				}
			}

			for (IExpression<IMapplet<E, F>> e : to_add) {
				IExpression<E> left = e.getMutableValue().getLeft();
				IExpression<F> right = e.getMutableValue().getRight();
				result.addValue(left, right);
			}
		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitOver(this);
	}

	@Override
	public boolean isConstant() {
		// Both flags reflect the members as they were at construction, since init runs only from
		// the constructors.
		return constant;
	}

	@Override
	public boolean isFiniteSet() {
		return finite;
	}

	@Override
	public boolean isClosed() {
		// True only when every member is closed; an empty list gives true.
		boolean result = true;
		for (IExpression<ISet<IMapplet<E, F>>> r : this.list) {
			result = r.isClosed();
			if (!result) {
				break;
			}
		}
		return result;
	}

	public IExpression<?>[] getChilds() {
		return list;
	}

	@Override
	public IExpression<ISet<E>> getDom() {
		return Relation.<E, F>getDom(this);
	}

	@Override
	public IExpression<ISet<F>> getRan() {
		return Relation.<E, F>getRan(this);
	}

	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		TreeSet<IExpression<F>> result = new TreeSet(new ExpressionComparator());
		// Scanning from the end, the first relation with any pair for x supplies the whole image,
		// and earlier relations are not consulted.
		for (int i = this.list.length - 1; i >= 0; i--) {
			Variable<F> y = new Variable<F>("vY1", null);
			MappletMatcher<E,F> mat = new MappletMatcher<E,F>(new SimpleMatcher<E>(x),new FreeMatcher<F>(y));
		    ISet<IMapplet<E, F>> s = list[i].getMutableValue().allElt(mat);
			if (!s.isEmpty()) {
				for (IExpression<IMapplet<E, F>> m : s.getMutableValue()) {
					result.add(m.getMutableValue().getRight().<F>getImmutableValue());
				}
				break;
			}
		}
		return new EnumeratedBSet<F>(result);
	}

	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		TreeSet<IExpression<F>> result = new TreeSet(new ExpressionComparator());
		// Each x in X is resolved on its own by the same last-to-first rule, and the TreeSet
		// merges images that repeat.
		for (IExpression<E> x : X.getMutableValue()) {
			for (int i = this.list.length - 1; i >= 0; i--) {
				Variable<F> y = new Variable<F>("vY1", null);
				MappletMatcher<E,F> mat = new MappletMatcher<E,F>(new SimpleMatcher<E>(x),new FreeMatcher<F>(y));
			    ISet<IMapplet<E, F>> s = list[i].getMutableValue().allElt(mat);
				if (!s.isEmpty()) {
					for (IExpression<IMapplet<E, F>> m : s.getMutableValue()) {
						result.add(m.getMutableValue().getRight().<F>getImmutableValue());
					}
					break;
				}
			}
		}
		return new EnumeratedBSet<F>(result);
	}

	@Override
	public Expression toExpression() {
		// Children keep list order, matching the precedence that createSet applies.
		org.gallavan.core.ast.Expression[] children = new Expression[list.length];
		for(int i = 0; i < list.length; i++)
		{
			children[i] = list[i].toExpression();
		}
		return ff.makeAssociativeExpression(Expression.OVR, children, null);
	}

}
