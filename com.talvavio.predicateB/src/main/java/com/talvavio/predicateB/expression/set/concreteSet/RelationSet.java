/*
 * Represents the set of all relations between left and right. Membership checks both ends of every
 * pair against the two operand sets, anyElt draws one random relation, and ordering treats two
 * instances as equal when both operands compare equal. createSet refuses to build the full set,
 * and iteration goes through the partial random iterator of ABinarySet.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ABinarySet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

import org.gallavan.core.ast.Formula;

/**
 * set of (E <--> F)
 */
public class RelationSet<E extends IExpression<E>, F extends IExpression<F>> extends
		ABinarySet<E, F, ISet<IMapplet<E, F>>> {

	public RelationSet(IExpression<ISet<E>> left, IExpression<ISet<F>> right) {
		super(left, right);
	}

	public RelationSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	// pour lever l'erreur ensemble infini
	@Override
	protected ISet<ISet<IMapplet<E, F>>> createSet() {
		throw new InfiniteSetError("Ensemble infini");
	}

	@Override
	public boolean contains(IExpression<ISet<IMapplet<E, F>>> elt) {
		boolean result;
		result = true;
		// An empty candidate skips the loop and counts as a member; the loop stops at the first
		// pair whose left or right end lies outside its operand set.
		for (IExpression<IMapplet<E, F>> m : elt.getMutableValue()) {
			result = left.getMutableValue().contains(m.getMutableValue().getLeft());
			if (result) {
				result = right.getMutableValue().contains(m.getMutableValue().getRight());
			}
			// Cancellation is checked once per pair, after that pair's test, so a long candidate
			// can be interrupted partway through.
			if (EvalPredMonitor.isCanceled()) {
				throw new InterruptError();
			}
			if (!result) {
				break;
			}

		}

		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitRelationSet(this);
	}

	@Override
	public ISet<IMapplet<E, F>> anyElt() throws EmptySetException {
		Relation<E, F> result = new Relation<>();
		Random random = new Random();

		Iterator<IExpression<E>> iterator = left.getMutableValue().getAscendingIterator();
		while (iterator.hasNext()) {
			IExpression<E> x = iterator.next();
			// Each left element gets a random number of pairs from repeated coin flips: none with
			// chance one half, exactly one with chance one quarter, and so on, so the result may
			// be empty.
			while (random.nextBoolean()) {
				IExpression<F> f_x = right.getMutableValue().anyElt();
				result.addValue(x, f_x);
			}

		}
		return result;

	}

	@Override
	public int compareTo(IExpression o) {
		if (o.getClass().equals(this.getClass())) {
			ABinarySet o_bset = (ABinarySet) o;
			// Same class and equal operands give 0; any other case falls through to the superclass
			// ordering.
			if (left.compareTo(o_bset.getLeft()) == 0 && right.compareTo(o_bset.getRight()) == 0) {
				return 0;
			}
		}
		return super.compareTo(o);
	}

	@Override
	public Iterator iterator() {
		return getRandomIterator();
	}

	@Override
	public Iterator getRandomIterator() {
		return new ABinarySet.PartialRandomIterator(this);
	}

	@Override
	protected int getTag() {
		return Formula.REL;
	}

}
