/*
 * Implements the PredicateOrderer iterator provider factory by building the predicateB providers
 * directly. Each method passes only the matcher, the set or expression, and the constraints to the
 * matching provider constructor. The multi variant wraps already built sub-providers instead.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.iterator.ConstantIteratorProvider;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.MultiAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.PowAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.SimpleAffectationIteratorProvider;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;

import java.util.ArrayList;

import org.gallavan.core.ast.Predicate;

public class SimpleIteratorfactory implements
		PredicateOrderer.IteratorProviderFactory<IAffectationIteratorProvider<?>> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IAffectationIteratorProvider<?> createConstantIteratorProvider(
			IMatcher<?> matcher, IExpression<?> e,
			IPredicate constraints 
			, Predicate preds, boolean wd
			) {
		// Raw casts drop the separate wildcards on the matcher and the expression, so both can go
		// to the generic constructor together. The resulting unchecked warning is suppressed.
		return new ConstantIteratorProvider((IMatcher) matcher, (IExpression) e, constraints);
	}

	@Override
	public IAffectationIteratorProvider<?> createPseudoIteratorProvider(
			IPredicate constraints 
			, Predicate preds, boolean wd
			) {
		// Builds a raw PseudoIteratorProvider whose only state is the constraints.
		return new PseudoIteratorProvider(constraints);
	}

	@Override
	@SuppressWarnings("unchecked")
	public IAffectationIteratorProvider<?> createMultiAffectationIteratorProvider(
			ArrayList<IAffectationIteratorProvider<?>> iterators
			, Predicate preds, boolean wd
			) {
		// Copies the list into an array of the same size, so the combined provider gets one
		// element per sub-provider, in list order.
		return new MultiAffectationIteratorProvider(
				iterators.toArray(new IAffectationIteratorProvider[iterators.size()])
				);
	}

	@Override
	public IAffectationIteratorProvider<?> createPowAffectationIteratorProvider(
			IMatcher<? extends ISet<?>> matcher, IExpression<? extends ISet<?>> set,
			IPredicate constraints, boolean strict
			, Predicate preds, boolean wd
			) {
		return new PowAffectationIteratorProvider(matcher,set,constraints);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IAffectationIteratorProvider<?> createSimpleAffectationIteratorProvider(
			IMatcher<?> matcher, IExpression<? extends ISet<?>> set,
			IPredicate constraints 
			, Predicate preds, boolean wd
			) {
		return new SimpleAffectationIteratorProvider((IMatcher) matcher,set,constraints);
	}

}
