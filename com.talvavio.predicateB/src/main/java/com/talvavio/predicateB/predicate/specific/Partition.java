/*
 * Predicate that holds when the subsets partition the set: each set element is in some subset,
 * each subset lies within the set, and no element sits in two subsets. Non-constant operands get
 * this predicate registered as a data listener, and the predicate is constant only if every
 * operand is. Serialization writes the set, then the subset count, then each subset.
 */
package com.talvavio.predicateB.predicate.specific;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.predicate.APredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.Predicate;

public class Partition<E extends IExpression<E>> extends APredicate {
	private final IExpression<ISet<E>> set;
	private final IExpression<ISet<E>> [] subSets;
	private final boolean constant;
	
	@SuppressWarnings("unchecked")
	public Partition(IExpression<ISet<E>> set, IExpression<ISet<E>> [] subSets) {
		this.set = set;
		this.subSets = subSets;
		boolean constant = true;
		for (IExpression<ISet<E>> p : subSets) {
			if (!p.isConstant()) {
				p.addDataListener(this);
				constant = false;
			}
		}
		if (!set.isConstant()) {
			set.addDataListener(this);
			constant = false;
		}
		this.constant = constant;
	}

	@SuppressWarnings("unchecked")
	public Partition(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// Java evaluates arguments left to right, so the set is read before the count and subsets,
		// which matches the order in writeFields.
		this((IExpression<ISet<E>>) reader.readObject(), readSubSets(reader));
	}

	@SuppressWarnings("unchecked")
	private static <E extends IExpression<E>> IExpression<ISet<E>>[] readSubSets(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		// The array length comes from the count that writeFields wrote just before the subsets.
		IExpression<ISet<E>>[] result = new IExpression[reader.readInt()];
		for (int i = 0; i < result.length; i++)
			result[i] = (IExpression<ISet<E>>) reader.readObject();
		return result;
	}

	@Override
	protected boolean check() {
		// Coverage pass: with no subsets, any element in the set makes the result false, so only
		// an empty set passes.
		ISet<E> mS = set.getMutableValue();
		for (IExpression<E> e : mS) {
			boolean include = false;
			for (int i = 0; i < subSets.length; i++) {
				ISet<E> s = subSets[i].getMutableValue();
				if (s.contains(e)) {
					include = true;
					break;
				}
			}
			if (!include) {
				return false;
			}
		}
		// Disjointness pass. For example, set {1,2,3} with subsets {1,2} and {2,3} passes coverage
		// but fails here, because 2 from subset 0 is also in subset 1.
		for (int i = 0; i < subSets.length; i++) {
			ISet<E> ss = subSets[i].getMutableValue();
			if (!disjoin(mS, ss, i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false if an element of subset i lies outside ms or appears in any later subset;
	 * checking only j > i still covers each pair once.
	 */
	private boolean disjoin(ISet<E> ms, ISet<E> ss, int i) {
		for (IExpression<E> e : ss) {
			if (!ms.contains(e)) {
				return false;
			}
			for (int j = i+1; j < subSets.length; j++) {
				if (subSets[j].getMutableValue().contains(e)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isClosed() {
		if (!set.isClosed())
			return false;
		for (IExpression<ISet<E>> s : subSets) {
			if (!s.isClosed())
				return false;
		}
		return true;
	}

	@Override
	public Predicate toPredicate() {
		org.gallavan.core.ast.Expression [] children = new org.gallavan.core.ast.Expression[subSets.length + 1];
		children[0] = set.toExpression();
		for (int i = 1; i < children.length; i++) {
			children[i] = subSets[i-1].toExpression();
		}
		return ff.makeMultiplePredicate(Formula.KPARTITION, children, null);
	}

	@Override
	public boolean isConstant() {
		return this.constant;
	}
	
	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitPartition(this);
	}
	
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(set);
		writer.writeInt(subSets.length);
		for (IExpression<ISet<E>> s : subSets)
			writer.writeObject(s);
	}
}
