package com.talvavio.predicateB.matcher;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

/**
 * Un reconnaisseur qui reconnaît les associations (couples) (a,b) telle que a
 * soit un élément du set spécifié.
 */
public class SubRelationMatcher<E extends IExpression<E>, F extends IExpression<F>> implements
		IMatcher<IMapplet<E, F>> {
	private final static long serialVersionUID = -3012962790084620894L;

	/**
	 * Ensemble qui sert à la sélection
	 */
	private final IExpression<ISet<E>> set;

	/**
	 * Valeur reconnue
	 */
	private IMapplet<E, F> matchedValue;

	/**
	 * Crée un reconnaisseur qui applique la restriction spécifiée à l'ensemble
	 * donné en paramètre.
	 * 
	 * @param s
	 *            L'ensemble servant à la restriction.
	 */
	public SubRelationMatcher(final IExpression<ISet<E>> s) {
		this.set = s;
	}

	public SubRelationMatcher(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.set = (IExpression<ISet<E>>) reader.readObject();
		this.matchedValue = (IMapplet<E, F>) reader.readObject();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.set);
		writer.writeObject(this.matchedValue);
	}

	@Override
	public boolean match(final IExpression<IMapplet<E, F>> expr) {
		final boolean result = this.set.getMutableValue().contains(expr.getMutableValue().getLeft());

		if (result) {
			this.matchedValue = expr.getImmutableValue();
		}

		return result;
	}

	@Override
	public IExpression<IMapplet<E, F>> getMatchedValue() {
		return this.matchedValue;
	}

	@Override
	public void accept(final IDataVisitor visitor) {
		visitor.visitSubRelationMatcher(this);
	}

	@Override
	public String toString() {
		return String.valueOf(this.matchedValue);
	}

	public IExpression<ISet<E>> getSet() {
		return this.set;
	}

	@Override
	public boolean islocked() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return this.set.isClosed();
	}

}
