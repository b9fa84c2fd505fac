/*
 * Existential quantifier node: it builds on QuantifiedPredicate, supplying true as its break value
 * and sending visitors to visitExistential. Both constructors only forward their arguments to the
 * superclass.
 */
package com.talvavio.predicateB.predicate.quantification;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;
import java.util.ArrayList;

public class Existential extends QuantifiedPredicate {

	private static final long serialVersionUID = -8549688359720311195L;

	public Existential(IAffectationIteratorProvider<?> iteratorProvider, IPredicate body,
			ArrayList<IExpression<?>> exprRef,
			org.gallavan.core.ast.QuantifiedPredicate pred) {
		super(iteratorProvider, body, exprRef, pred);
	}

	/**
	 * PredicateBReader finds this constructor by reflection when it rebuilds a serialized
	 * Existential.
	 */
	public Existential(IPredicateBReader reader)
			throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Declared final, so subclasses cannot change the break value.
	 */
	@Override
	protected final boolean getBreakValue() {
		return true;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitExistential(this);
	}

}
