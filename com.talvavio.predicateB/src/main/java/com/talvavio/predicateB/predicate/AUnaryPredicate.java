package com.talvavio.predicateB.predicate;

import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

/**
 * Représente les prédicats unaire : prédicat qui a un seul champ comme c'est le
 * cas pour le prédicat <b>not</b>.
 * 
 * @see ABinaryPredicate
 * 
 */
public abstract class AUnaryPredicate extends APredicate {

	/**
	 * Le champ du prédicat unaire
	 */
	protected IPredicate p;

	/**
	 * Procédure de construction qui enregistre le prédicat dans le champ qui n'est
	 * pas constant.
	 */
	private void init() {
		// Ajout de toutes la dépendances
		if (!this.p.isConstant()) {
			this.p.addDataListener(this);
		}
	}

	/**
	 * Construit un prédicat unaire avec la donnée correspondant au champ.
	 * 
	 * @param pred
	 *            Le champ du prédicat unaire
	 */
	public AUnaryPredicate(final IPredicate pred) {
		assert pred != null;
		this.p = pred;
		// Enregistrement des dépendences.
		init();
	}

	public AUnaryPredicate(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.p = (IPredicate) reader.readObject();
		this.init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.p);
	}

	@Override
	public boolean isConstant() {
		return this.p.isConstant();
	}

	/**
	 * Retourne le champ du prédicat unaire.
	 * 
	 * @return Le champ d'un prédicat unaire : P pour not P.
	 */
	public IPredicate getPredicate() {
		return this.p;
	}

	@Override
	public boolean isClosed() {
		return this.p.isClosed();
	}

}
