/*
 * Computes the cardinality of a set expression as a number, re-reading the set's current value on
 * each apply and converting its BigInteger card into a Rational; it maps to the KCARD formula tag.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.Rational;

import org.gallavan.core.ast.Formula;

public class Card<E extends IExpression<E>> extends SetOperator<E>
{

	public Card(IExpression<ISet<E> > s) {
		super(s);
	}
	
	public Card(IPredicateBReader reader)
				throws java.io.IOException, ClassNotFoundException {
			super(reader);
	}

	@Override
	protected Rational apply() {
		return new Rational(set.getMutableValue().card());
	}

	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitCard(this);
	}
	
	@Override
	protected int getTag() {
		return Formula.KCARD;
	}
}
