package com.talvavio.predicateB.matcher;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

/**
 * Implantation la plus simple d'un {@link IMatcher} ne susceptible de recevoir
 * qu'une seule valeur.
 */

public class SimpleMatcher<E extends IExpression<E>> implements IMatcher<E> {
	private final static long serialVersionUID = -5526829868279618137L;

	/**
	 * Valeur que le reconnaisseur doit reconnaître
	 */
	private final IExpression<E> expr;

	/**
	 * Crée un reconnaisseur qui ne accepte qu'une seule valeur
	 * 
	 * @param expr
	 *            La valeur que l'on veut reconnaître.
	 */
	public SimpleMatcher(final IExpression<E> expr) {
		this.expr = expr;
	}

	public SimpleMatcher(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.expr = (IExpression<E>) reader.readObject();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.expr);
	}

	@Override
	public boolean match(final IExpression<E> expr) {
		assert this.expr.isClosed();
		return this.expr.equalsB(expr);
	}

	@Override
	public IExpression<E> getMatchedValue() {
		return this.expr;
	}

	@Override
	public void accept(final IDataVisitor visitor) {
		visitor.visitSimpleMatcher(this);
	}

	@Override
	public String toString() {
		return this.expr.toString();
	}

	@Override
	public boolean islocked() {
		return true;
	}

	@Override
	public boolean isClosed() {
		return this.expr.isClosed();
	}

}
