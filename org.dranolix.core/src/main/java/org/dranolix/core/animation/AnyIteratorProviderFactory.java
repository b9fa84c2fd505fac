/*
 * Builds the iterator providers that the predicate orderer uses to pick values for "any" bindings.
 * Each provider extends a library provider and also keeps the source AST predicate and a
 * well-definedness flag. setAny draws one assignment from the random iterator, and isEmpty reports
 * whether the ordinary iterator yields no assignment at all. The multi provider combines child
 * providers and forwards setFixedValue to each of them. For simple bindings whose invariant is the
 * literal BTrue and whose matcher is a FreeMatcher, the factory returns a variant that picks an
 * element of the set directly instead of iterating.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.iterator.ConstantIteratorProvider;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.MultiAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.PowAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.SimpleAffectationIteratorProvider;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.predicate.litteral.BTrue;

import java.util.ArrayList;

import org.dranolix.core.internal.builder.PredicateOrderer;
import org.dranolix.core.internal.builder.PseudoIteratorProvider;
import org.dranolix.core.internal.element.IAnyAffectationIteratorProvider;
import org.gallavan.core.ast.Predicate;

/**
 * Each create method wraps its arguments in the matching Any provider, so the orderer gets back an
 * IAnyAffectationIteratorProvider whatever kind of binding it built.
 */
final class AnyIteratorProviderFactory implements PredicateOrderer.IteratorProviderFactory<IAnyAffectationIteratorProvider<?>> {
	/**
	 * Combines several child providers into one joint assignment. The children come from
	 * createMultiAffectationIteratorProvider in the order of its list.
	 */
	public static final class AnyMultiAffectationIteratorProvider<E extends IExpression<E>> extends MultiAffectationIteratorProvider<E> implements IAnyAffectationIteratorProvider<E> {
		private final Predicate	pred;
		private final boolean	wd;

		public AnyMultiAffectationIteratorProvider(final IAnyAffectationIteratorProvider<?> ai[],final Predicate pred, final boolean wd) {
			// The array cast only succeeds if IAnyAffectationIteratorProvider is assignable to
			// IAffectationIteratorProvider. Otherwise construction throws ClassCastException.
			super((IAffectationIteratorProvider[]) ai);
			this.pred = pred;
			this.wd = wd;
		}

		@Override
		public void setFixedValue(final IComponentDeltaState currentState) {
			// The cast back needs getAi to return an array whose runtime type is
			// IAnyAffectationIteratorProvider[], which is the type of the array built in
			// createMultiAffectationIteratorProvider.
			for (final IAnyAffectationIteratorProvider<?> ai : (IAnyAffectationIteratorProvider<?>[]) getAi()) {
				ai.setFixedValue(currentState);
			}
		}

		@Override
		public Predicate getPredicate() {
			return this.pred;
		}

		@Override
		public boolean isWD() {
			return this.wd;
		}

		@Override
		public boolean setAny() {
			// Returns false when the random iterator can find no assignment, for example when a
			// child's set is empty.
			return getRandomIterator().setNext();
		}

		@Override
		public boolean isEmpty() {
			// Empty means the iterator cannot produce even a first assignment.
			return !getIterator().setNext();
		}

	}

	public static class AnySimpleAffectationIteratorProvider<F extends IExpression<F>> extends SimpleAffectationIteratorProvider<F> implements IAnyAffectationIteratorProvider<F> {
		private final Predicate	pred;
		private final boolean	wd;

		public AnySimpleAffectationIteratorProvider(final IMatcher<F> matcher, final IExpression<ISet<F>> set,final IPredicate invariant, final Predicate pred, final boolean wd) {
			super(matcher, set,invariant);
			this.pred = pred;
			this.wd = wd;
		}

		@Override
		public void setFixedValue(final IComponentDeltaState currentState) {
		}

		@Override
		public Predicate getPredicate() {
			return this.pred;
		}

		@Override
		public boolean isWD() {
			return this.wd;
		}

		@Override
		public boolean setAny() {
			return getRandomIterator().setNext();
		}

		@Override
		public boolean isEmpty() {
			return !getIterator().setNext();
		}

	}

	/**
	 * The factory uses this variant only when the invariant is BTrue and the matcher is a
	 * FreeMatcher, so any element of the set is an acceptable value.
	 */
	public static final class AnySimpleAffectationIteratorProvider2<F extends IExpression<F>> extends AnySimpleAffectationIteratorProvider<F> implements IAnyAffectationIteratorProvider<F> {
		private final IVariable<F> variable;

		public AnySimpleAffectationIteratorProvider2(final FreeMatcher<F> matcher, final IExpression<ISet<F>> set, final IPredicate invariant, final Predicate pred, final boolean wd) {
			super(matcher, set,invariant, pred, wd);
			// Keeps the matcher's variable so that setAny can assign it without going through an
			// iterator.
			this.variable = matcher.getVar();
		}

		@Override
		public void setFixedValue(final IComponentDeltaState currentState) {
		}

		@Override
		public boolean setAny() {
			// If the variable is locked, direct assignment is skipped and the inherited
			// random-iterator path decides the result.
			if (this.variable.isLocked()) {
				return super.setAny();
			}
			try {
				// anyElt picks one element of the set's current value. An empty set raises
				// EmptySetException, which is turned into false below.
				this.variable.setValue(getSet().getMutableValue().anyElt());
				return true;
			} catch (final EmptySetException e) {
				return false;
			}
		}

		@Override
		public boolean isEmpty() {
			// Tests the set's value directly, so no iterator is advanced.
			return getSet().getMutableValue().isEmpty();
		}
	}

	/**
	 * Provider for bindings whose matcher ranges over subsets of the given set. It carries the
	 * same predicate and well-definedness data as the other providers.
	 */
	public static final class AnyPowAffectationIteratorProvider<F extends IExpression<F>>extends PowAffectationIteratorProvider<F> implements IAnyAffectationIteratorProvider<F> {
		private final Predicate	pred;
		private final boolean	wd;

		public AnyPowAffectationIteratorProvider(final IMatcher<ISet<F>> matcher,
				final IExpression<ISet<F>> set,final IPredicate invariants, final Predicate pred, final boolean wd) {
			super(matcher, set,invariants);
			this.pred = pred;
			this.wd = wd;
		}
		@Override
		public void setFixedValue(final IComponentDeltaState currentState) {
		}
		@Override
		public Predicate getPredicate() {
			return this.pred;
		}
		@Override
		public boolean isWD() {
			return this.wd;
		}

		@Override
		public boolean setAny() {
			return getRandomIterator().setNext();
		}

		@Override
		public boolean isEmpty() {
			return !getIterator().setNext();
		}

	}

	/**
	 * Provider built only from invariants, with no matcher or set. Value selection is left to
	 * PseudoIteratorProvider.
	 */
	public static final class AnyPseudoIteratorProvider<F extends IExpression<F>> extends PseudoIteratorProvider<F> implements IAnyAffectationIteratorProvider<F> {

		private final Predicate	pred;
		private final boolean	wd;

		public AnyPseudoIteratorProvider(final IPredicate invariants, final Predicate pred, final boolean wd) {
			super(invariants);
			this.pred = pred;
			this.wd = wd;
		}

		@Override
		public void setFixedValue(final IComponentDeltaState currentState) {
		}
		@Override
		public Predicate getPredicate() {
			return this.pred;
		}

		@Override
		public boolean isWD() {
			return this.wd;
		}

		@Override
		public boolean setAny() {
			return getRandomIterator().setNext();
		}

		@Override
		public boolean isEmpty() {
			return !getIterator().setNext();
		}

	}

	/**
	 * Provider for a binding to one fixed expression. setAny and isEmpty go through the iterators
	 * like the other providers.
	 */
	public static final class AnyConstantIteratorProvider<F extends IExpression<F>>	extends	ConstantIteratorProvider<F> implements IAnyAffectationIteratorProvider<F> {
		private final Predicate	preds;
		private final boolean wd;

		public AnyConstantIteratorProvider(final IMatcher<F> matcher, final IExpression<F> expression,final IPredicate invariants, final Predicate preds, final boolean wd) {
			super(matcher, expression,invariants);
			this.preds = preds;
			this.wd = wd;
		}
		@Override
		public void setFixedValue(final IComponentDeltaState currentState) {
		}
		@Override
		public Predicate getPredicate() {
			return this.preds;
		}

		@Override
		public boolean isWD() {
			return this.wd;
		}

		@Override
		public boolean setAny() {
			return getRandomIterator().setNext();
		}
		@Override
		public boolean isEmpty() {
			return !getIterator().setNext();
		}

	}
	/**
	 * Built as a raw type because the wildcard matcher and expression types cannot be matched to a
	 * single type parameter.
	 */
	@Override public IAnyAffectationIteratorProvider<?> createConstantIteratorProvider(final IMatcher<?> matcher, final IExpression<?> expression,final IPredicate invariants,final Predicate origin, final boolean wd) {return new AnyConstantIteratorProvider(matcher,expression, invariants,origin,wd);}
	@Override public IAnyAffectationIteratorProvider<?> createPseudoIteratorProvider(final IPredicate invariants,final Predicate origin, final boolean wd) {return new AnyPseudoIteratorProvider<>(invariants,origin,wd);}
	/**
	 * With invariant BTrue and a FreeMatcher, the result is AnySimpleAffectationIteratorProvider2.
	 * Any other invariant or matcher gives the plain simple provider, which iterates and checks
	 * the invariant.
	 */
	@Override public IAnyAffectationIteratorProvider<?> createSimpleAffectationIteratorProvider(final IMatcher<?> matcher,final IExpression<? extends ISet<?>> set,final IPredicate invariants,final Predicate origin, final boolean wd) {	return (invariants instanceof BTrue && matcher instanceof FreeMatcher)	? new AnySimpleAffectationIteratorProvider2<>((FreeMatcher) matcher, (IExpression)set,invariants, origin, wd): new AnySimpleAffectationIteratorProvider<>(matcher,(IExpression)set,invariants, origin, wd);}
	/**
	 * Passing a sized IAnyAffectationIteratorProvider array makes toArray return that exact
	 * runtime type, which the cast in setFixedValue depends on.
	 */
	@Override public IAnyAffectationIteratorProvider<?> createMultiAffectationIteratorProvider(final ArrayList<IAnyAffectationIteratorProvider<?>> iterators, final Predicate origin, final boolean wd) { return new AnyMultiAffectationIteratorProvider<>(iterators.toArray(new IAnyAffectationIteratorProvider[iterators.size()]),origin,wd);}
	/**
	 * The matcher and set are passed on raw, so their element types are not checked at compile
	 * time.
	 */
	@SuppressWarnings("rawtypes")
	@Override public IAnyAffectationIteratorProvider<?> createPowAffectationIteratorProvider(final IMatcher<? extends ISet<?>> matcher,	final IExpression<? extends ISet<?>> set,final IPredicate invariants, final boolean strict, final Predicate origin, final boolean wd) {return new AnyPowAffectationIteratorProvider(matcher, set,invariants, origin, wd);}
}
