/*
 * Models the parallel product of two relations, left || right, which pairs every left pair x1|->y1
 * with every right pair x2|->y2 into (x1|->x2)|->(y1|->y2). Both the membership test and the
 * enumeration split a product pair back into one pair per operand and work on the operands'
 * current mutable values. Domain and range are built lazily as cartesian products of the operands'
 * own domains and ranges. Image queries and pattern lookups filter each operand separately with a
 * mapplet matcher and then combine the results, so the full product is never built for them.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.CartesianProduct;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ABinarySet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

/**
 * This class represents a parallel product between two relation of the form left || right Dom(left || right) =
 * Dom(left)*Dom(right) where Dom(left)*Dom(right) is the cartesian product between domain of left and right
 */
public class ParalleleProduct<E1 extends IExpression<E1>, F1 extends IExpression<F1>, E2 extends IExpression<E2>, F2 extends IExpression<F2>>
		extends ABinarySet<IMapplet<E1, F1>, IMapplet<E2, F2>, IMapplet<IMapplet<E1, E2>, IMapplet<F1, F2>>>implements
		IRelation<IMapplet<E1, E2>, IMapplet<F1, F2>>, IDataListener {

	public ParalleleProduct(final IExpression<ISet<IMapplet<E1, F1>>> left, final IExpression<ISet<IMapplet<E2, F2>>> right) {
		super(left, right);
	}

	public ParalleleProduct(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Rebuilds x1|->y1 and x2|->y2 from the left and right halves of (x1|->x2)|->(y1|->y2) and
	 * checks each against its own operand. For example, with left {a|->1} and right {b|->2}, the
	 * element (a|->b)|->(1|->2) is contained, but (a|->b)|->(2|->1) is not.
	 */
	@Override
	public boolean contains(final IExpression<IMapplet<IMapplet<E1, E2>, IMapplet<F1, F2>>> elt) {
		final IMapplet<IMapplet<E1, E2>, IMapplet<F1, F2>> m = elt.getMutableValue();
		final Mapplet<E1, F1> m1 = new Mapplet<E1, F1>(m.getLeft().getMutableValue().getLeft(), m.getRight().getMutableValue().getLeft());
		final Mapplet<E2, F2> m2 = new Mapplet<E2, F2>(m.getLeft().getMutableValue().getRight(), m.getRight().getMutableValue().getRight());
		if (left.getMutableValue().contains(m1) && right.getMutableValue().contains(m2))
			return true;
		return false;
	}

	/**
	 * Enumerates the whole product with a nested loop over both operands, so a left of n pairs and
	 * a right of m pairs give n*m additions (2 and 3 give 6).
	 */
	@Override
	protected ISet<IMapplet<IMapplet<E1, E2>, IMapplet<F1, F2>>> createSet() {
		final Relation<IMapplet<E1, E2>, IMapplet<F1, F2>> result = new Relation<IMapplet<E1, E2>, IMapplet<F1, F2>>();
		for (final IExpression<IMapplet<E1, F1>> m1 : left.getMutableValue()) {
			final E1 x1 = m1.getMutableValue().getLeft().getImmutableValue();
			final F1 y1 = m1.getMutableValue().getRight().getImmutableValue();
			for (final IExpression<IMapplet<E2, F2>> m2 : right.getMutableValue()) {
				final E2 x2 = m2.getMutableValue().getLeft().getImmutableValue();
				final F2 y2 = m2.getMutableValue().getRight().getImmutableValue();
				result.addValue(new Mapplet<E1, E2>(x1, x2), new Mapplet<F1, F2>(y1, y2));
			}
		}
		return result;
	}

	@Override
	public ISet<IMapplet<E1, E2>> getDom() {
		final IExpression<ISet<E1>> d1 = getDomaine(left);
		final IExpression<ISet<E2>> d2 = getDomaine(right);
		return new CartesianProduct<E1, E2>(d1, d2);
	}

	/**
	 * Returns the set of first components of rel. An operand that is already an IRelation supplies
	 * its own getDom. Otherwise the left sides are gathered into a TreeSet ordered by
	 * ExpressionComparator, which drops duplicates, so {a|->1, a|->2} yields {a}.
	 */
	private <E extends IExpression<E>, F extends IExpression<F>> IExpression<ISet<E>> getDomaine(final IExpression<ISet<IMapplet<E, F>>> rel) {
		IExpression<ISet<E>> result;
		if (!(rel.getMutableValue() instanceof IRelation)) {
			final TreeSet<IExpression<E>> tmp = new TreeSet<IExpression<E>>(new ExpressionComparator());
			for (final IExpression<IMapplet<E, F>> m1 : rel.getMutableValue()) {
				tmp.add(m1.getMutableValue().getLeft().getImmutableValue());
			}
			result = new EnumeratedBSet<E>(tmp);
		} else
			result = ((IRelation) rel.getMutableValue()).getDom();
		return result;
	}

	/**
	 * Mirrors getDomaine for second components, giving {1, 2} for {a|->1, a|->2}, and delegates to
	 * getRan when the operand is an IRelation.
	 */
	private <E extends IExpression<E>, F extends IExpression<F>> IExpression<ISet<F>> getRan(final IExpression<ISet<IMapplet<E, F>>> rel) {
		IExpression<ISet<F>> result;
		if (!(rel.getMutableValue() instanceof IRelation)) {
			final TreeSet<IExpression<F>> tmp = new TreeSet<IExpression<F>>(new ExpressionComparator());
			for (final IExpression<IMapplet<E, F>> m1 : rel.getMutableValue()) {
				tmp.add(m1.getMutableValue().getRight().getImmutableValue());
			}
			result = new EnumeratedBSet<F>(tmp);
		} else
			result = ((IRelation) rel.getMutableValue()).getRan();
		return result;
	}

	/**
	 * Only a matcher of the form (fixed mapplet x1|->x2) |-> (free) is specialised. In that case
	 * the left operand is filtered to pairs starting with x1, the right operand to pairs starting
	 * with x2, and a new ParalleleProduct of the two filtered sets is returned. Every other
	 * matcher shape, or a matched value that is not a mapplet, falls through to the generic
	 * super.allElt.
	 */
	@Override
	public <F extends IMatcher<IMapplet<IMapplet<E1, E2>, IMapplet<F1, F2>>>> ISet<IMapplet<IMapplet<E1, E2>, IMapplet<F1, F2>>> allElt(final F m) {
		if (m instanceof MappletMatcher) {
			final IMatcher mX = ((MappletMatcher) m).getLeft();
			final IMatcher mY = ((MappletMatcher) m).getRight();
			if (mX instanceof SimpleMatcher && mY instanceof FreeMatcher) {
				final IExpression eX = ((SimpleMatcher) mX).getMatchedValue().getImmutableValue();
				if (eX instanceof IMapplet) {
					final IExpression<E1> ex = ((IMapplet) eX).getLeft();
					final IMatcher<IMapplet<E1, F1>> m1 = new MappletMatcher<E1, F1>(new SimpleMatcher<E1>(ex), new FreeMatcher<F1>(new Variable<F1>(
							"paralleleProduct1", null)));
					final ISet<IMapplet<E1, F1>> setLeft = left.getMutableValue().allElt(m1);

					final IExpression<E2> ey = ((IMapplet) eX).getRight();
					final IMatcher<IMapplet<E2, F2>> m2 = new MappletMatcher<E2, F2>(new SimpleMatcher<E2>(ey), new FreeMatcher<F2>(new Variable<F2>(
							"paralleleProduct2", null)));
					final ISet<IMapplet<E2, F2>> setRight = right.getMutableValue().allElt(m2);
					return new ParalleleProduct<E1, F1, E2, F2>(setLeft, setRight);
				}
			}
		}
		return super.allElt(m);
	}

	/**
	 * Range is the cartesian product of the operand ranges, computed by the private getRan helper,
	 * which has the same name but a different signature.
	 */
	@Override
	public ISet<IMapplet<F1, F2>> getRan() {
		final IExpression<ISet<F1>> d1 = getRan(left);
		final IExpression<ISet<F2>> d2 = getRan(right);
		return new CartesianProduct<F1, F2>(d1, d2);
	}

	/**
	 * Splits x into x1|->x2, collects the pairs of each operand whose left side matches, and pairs
	 * every image in left with every image in right. For example, with left {a|->1, a|->2} and
	 * right {b|->3}, the image of a|->b is {1|->3, 2|->3}. If either side has no image, the result
	 * is empty.
	 */
	@Override
	public ISet<IMapplet<F1, F2>> getImSetSingleton(final IExpression<IMapplet<E1, E2>> x) {
		final E1 x1 = x.getMutableValue().getLeft().getMutableValue();
		final Variable<F1> vY1 = new Variable<F1>("vY1", null);
		final MappletMatcher<E1, F1> mat1 = new MappletMatcher<E1, F1>(new SimpleMatcher<E1>(x1), new FreeMatcher<F1>(vY1));
		final ISet<IMapplet<E1, F1>> s1 = left.getMutableValue().allElt(mat1);

		final E2 x2 = x.getMutableValue().getRight().getMutableValue();
		final Variable<F2> vY2 = new Variable<F2>("vY2", null);
		final MappletMatcher<E2, F2> mat2 = new MappletMatcher<E2, F2>(new SimpleMatcher<E2>(x2), new FreeMatcher<F2>(vY2));
		final ISet<IMapplet<E2, F2>> s2 = right.getMutableValue().allElt(mat2);

		final Relation<F1, F2> result = new Relation<F1, F2>();
		for (final IExpression<IMapplet<E1, F1>> m1 : s1.getMutableValue()) {
			for (final IExpression<IMapplet<E2, F2>> m2 : s2.getMutableValue()) {
				result.addValue(m1.getMutableValue().getRight().getImmutableValue(), m2.getMutableValue().getRight().getImmutableValue());
			}
		}
		return result;
	}

	/**
	 * Applies the same per-element lookup as getImSetSingleton to each x in X and adds all
	 * resulting pairs to one Relation, so the result is the union of the single-element images.
	 */
	@Override
	public ISet<IMapplet<F1, F2>> getImSet(final IExpression<ISet<IMapplet<E1, E2>>> X) {
		final Relation<F1, F2> result = new Relation<F1, F2>();
		for (final IExpression<IMapplet<E1, E2>> x : X.getMutableValue()) {
			final E1 x1 = x.getMutableValue().getLeft().getMutableValue();
			final Variable<F1> vY1 = new Variable<F1>("vY1", null);
			final MappletMatcher<E1, F1> mat1 = new MappletMatcher<E1, F1>(new SimpleMatcher<E1>(x1), new FreeMatcher<F1>(vY1));
			final ISet<IMapplet<E1, F1>> s1 = left.getMutableValue().allElt(mat1);

			final E2 x2 = x.getMutableValue().getRight().getMutableValue();
			final Variable<F2> vY2 = new Variable<F2>("vY2", null);
			final MappletMatcher<E2, F2> mat2 = new MappletMatcher<E2, F2>(new SimpleMatcher<E2>(x2), new FreeMatcher<F2>(vY2));
			final ISet<IMapplet<E2, F2>> s2 = right.getMutableValue().allElt(mat2);

			for (final IExpression<IMapplet<E1, F1>> m1 : s1.getMutableValue()) {
				for (final IExpression<IMapplet<E2, F2>> m2 : s2.getMutableValue()) {
					result.addValue(m1.getMutableValue().getRight().getImmutableValue(), m2.getMutableValue().getRight().getImmutableValue());
				}
			}
		}
		return result;
	}

	/**
	 * Double dispatch: the visitor gets this node through its parallel-product entry.
	 */
	@Override
	public <V extends IDataVisitor> void accept(final V visitor) {
		visitor.visitParalleleProduct(this);
	}

	/**
	 * Supplies the PPROD constant from the AST Expression class for this operator.
	 */
	@Override
	protected int getTag() {
		return Expression.PPROD;
	}

}
