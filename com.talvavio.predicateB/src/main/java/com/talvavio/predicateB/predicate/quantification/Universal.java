/*
 * Universal quantifier node, the counterpart of Existential: it supplies false as the break value
 * to QuantifiedPredicate and sends visitors to visitUniversal. The constructors only forward to
 * the superclass.
 */
package com.talvavio.predicateB.predicate.quantification;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;
import java.util.ArrayList;

public class Universal extends QuantifiedPredicate {

	private static final long serialVersionUID = -3007862958291251099L;

	
	public Universal (IAffectationIteratorProvider<?> iteratorProvider, IPredicate body, ArrayList<IExpression<?>> exprRef, org.gallavan.core.ast.QuantifiedPredicate expr) {
		super(iteratorProvider, body,exprRef, expr);
	}

	/**
	 * PredicateBWriter checks for this signature, and PredicateBReader invokes it to rebuild a
	 * Universal from a stream.
	 */
	public Universal(IPredicateBReader reader)
			throws IOException, ClassNotFoundException {
		super(reader);
	}

	/**
	 * Unlike Existential, this override is not final.
	 */
	@Override
	protected boolean getBreakValue() {
		return false;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitUniversal(this);
	}

}
