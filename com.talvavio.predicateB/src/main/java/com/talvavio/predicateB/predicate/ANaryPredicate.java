package com.talvavio.predicateB.predicate;

import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Predicate;

/**
 * Classe représentant les prédicats n-aires, c'est-à-dire les prédicats ayant
 * un nombre d'opérandes variables.
 */
public abstract class ANaryPredicate extends APredicate {

	/**
	 * La liste des opérandes.
	 */
	protected final IPredicate[] list;

	/**
	 * Indique si le prédicat est constant.
	 */
	protected boolean constant;

	/**
	 * Enregistrer le prédicat dans la liste des dépendances.
	 */
	private void init() {
		// On considère que le prédicat est constant jusqu'à la découverte d'une
		// variable.
		boolean constant = true;

		for (final IPredicate p : this.list) {
			if (!p.isConstant()) {
				p.addDataListener(this);
				// Le prédicat n'est pas constant.
				constant = false;
			}
		}

		this.constant = constant;
	}

	/**
	 * Crée un prédicat n-aire.
	 * 
	 * @param list
	 *            La liste des sous-prédicat
	 */
	public ANaryPredicate(final IPredicate[] list) {
		assert list != null;
		this.list = list;
		// On enregistre le prédicat dans les dépendences.
		init();
	}

	public ANaryPredicate(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		final int count = reader.readInt();
		this.list = new IPredicate[count];
		for (int i = 0; i < count; i++) {
			this.list[i] = (IPredicate) reader.readObject();
		}
		init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeInt(this.list.length);
		for (int i = 0; i < this.list.length; i++) {
			writer.writeObject(this.list[i]);
		}
	}

	@Override
	public boolean isConstant() {
		return this.constant;
	}

	public IPredicate[] getChilds() {
		return this.list;
	}

	public IPredicate[] getList() {
		return this.list;
	}

	@Override
	public boolean isClosed() {
		boolean result = true;
		for (int i = 0; i < this.list.length && result; i++) {
			result = this.list[i].isClosed();
		}

		return result;
	}

	abstract protected int getTag();

	@Override
	public Predicate toPredicate() {
		final Predicate[] predicates = new Predicate[this.list.length];

		for (int i = 0; i < predicates.length; i++) {
			predicates[i] = this.list[i].toPredicate();
		}

		return ff.makeAssociativePredicate(this.getTag(), predicates, null);
	}

}
