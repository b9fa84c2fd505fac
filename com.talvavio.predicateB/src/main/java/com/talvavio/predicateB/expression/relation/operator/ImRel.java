/*
 * Flattens a relation whose right members are sets into a plain relation: an entry (x, Y)
 * contributes one pair (x, y) for each y in Y, so an entry with an empty set adds nothing.
 * createSet builds the flattened Relation and keeps it in value, which getDom, getRan and the
 * image methods then delegate to. contains and allElt instead query the source relation for the
 * entries with a given left member, without building the whole set.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public class ImRel<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<E, F>>
		implements IRelation<E, F>, IDataListener {
	private final IExpression<ISet<IMapplet<E, ISet<F>>>> relation;
	/**
	 * Cache of the flattened relation, assigned only in createSet; it is transient and not written
	 * by writeFields, so only the source relation is serialized.
	 */
	private transient Relation<E, F> value;

	public ImRel(IExpression<ISet<IMapplet<E, ISet<F>>>> relation) {
		assert(relation != null);
		this.relation = relation;
	}

	public ImRel(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super();
		relation = (IExpression<ISet<IMapplet<E, ISet<F>>>>) reader.readObject();
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(relation);
	}

	@Override
	protected ISet<IMapplet<E, F>> createSet() {
		Relation<E, F> result = new Relation<E, F>();
		for (IExpression<IMapplet<E, ISet<F>>> m : relation.getMutableValue()) {
			// x is computed once per entry and shared by all pairs built from that entry.
			IExpression<E> x = m.getMutableValue().getLeft().<E>getImmutableValue();
			ISet<F> Y = m.getMutableValue().getRight().getMutableValue();
			for (IExpression<F> y : Y) {
				result.addValue(x, y);
			}
		}
		// With source {(1,{a,b}),(2,{})} the cache becomes {(1,a),(1,b)}.
		value = result;
		return result;
	}

	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		E x = elt.getMutableValue().getLeft().<E>getImmutableValue();
		Variable<ISet<F>> v = new Variable<ISet<F>>("vImRel", null);
		// Selects source entries whose left equals x, binding the set part to a local variable
		// that is not read afterwards.
		MappletMatcher<E, ISet<F>> m = new MappletMatcher<E, ISet<F>>(new SimpleMatcher<E>(x), new FreeMatcher<ISet<F>>(v));
		ISet<IMapplet<E, ISet<F>>> setSet = relation.getMutableValue().allElt(m);
		F y = elt.getMutableValue().getRight().<F>getImmutableValue();
		boolean result = false;
		// x may appear in several entries; y is contained if any of their sets holds it, and the
		// loop stops at the first hit.
		for (IExpression<IMapplet<E, ISet<F>>> mSet : setSet) {
			IExpression<ISet<F>> set = mSet.getMutableValue().getRight();
			result = set.getMutableValue().contains(y);
			if (result)
				break;
		}
		return result;
	}

	@Override
	public ISet<E> getDom() {
		if (relation.getMutableValue() instanceof IRelation<?, ?>) {
			((IRelation<E, ISet<F>>) relation.getImmutableValue()).getDom();
		}
		// Called before reading value, which only createSet assigns.
		initSet();
		return value.getDom();
	}

	@Override
	public ISet<F> getRan() {
		initSet();
		return value.getRan();
	}

	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		initSet();
		return value.getImSetSingleton(x);
	}

	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		initSet();
		return value.getImSet(X);
	}

	@Override
	public boolean isConstant() {
		return relation.isConstant();
	}

	@Override
	public boolean isFiniteSet() {
		return relation.isFiniteSet();
	}

	@Override
	public boolean isClosed() {
		return relation.isClosed();
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		assert(false);
	}

	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m) {
		// Fast path for a pattern with a fixed left and a free right: only the matching source
		// entries are expanded, so left 1 on {(1,{a,b}),(2,{c})} gives {(1,a),(1,b)}.
		if (m instanceof MappletMatcher) {
			IMatcher<E> mX = ((MappletMatcher<E, F>) m).getLeft();
			IMatcher<F> mY = ((MappletMatcher<E, F>) m).getRight();
			if ((mX instanceof SimpleMatcher) && (mY instanceof FreeMatcher)) {
				Variable<ISet<F>> v = new Variable<ISet<F>>("vImRel", null);
				MappletMatcher<E, ISet<F>> m2 = new MappletMatcher<E, ISet<F>>(mX,
						new FreeMatcher<ISet<F>>(v));
				ISet<IMapplet<E, ISet<F>>> setSet = relation.getMutableValue().allElt(m2);
				// Every pair reuses the matched value, since the source entries were selected by
				// that same left member.
				IExpression<E> x = mX.getMatchedValue();
				Relation<E, F> result = new Relation<E, F>();
				for (IExpression<IMapplet<E, ISet<F>>> mSet : setSet) {
					IExpression<ISet<F>> set = mSet.getMutableValue().getRight();
					for (IExpression<F> y : set.getMutableValue()) {
						result.addValue(x, y);
					}
				}
				return result;
			}
		}
		// Any other pattern goes to the generic search of the superclass.
		return super.<M>allElt(m);
	}

	@Override
	public Expression toExpression() {
		throw new UnsupportedOperationException();
	}
}
