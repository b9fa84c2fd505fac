package com.talvavio.predicateB.predicate;

import com.talvavio.predicateB.data.IData;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

/**
 * Représente les prédicats binaires : prédicats ayant deux champs.
 */
public abstract class ABinaryPredicate<D1 extends IData, D2 extends IData> extends APredicate {

	/**
	 * La donnée qui occupe la position gauche de l'opérateur.
	 */
	protected D1 left;

	/**
	 * La données qui occuppe la position la plus à droite dans l'opérateur.
	 */
	protected D2 right;

	/**
	 * Procédure de construction qui enregistre le prédicat dans les champs
	 * gauches et droites qui ne sont pas constants.
	 */
	private void init() {
		// Ajout de toutes la dépendances
		if (!this.left.isConstant()) {
			this.left.addDataListener(this);
		}
		if (!this.right.isConstant()) {
			this.right.addDataListener(this);
		}
	}

	/**
	 * Crée un prédicat binaire.
	 * 
	 * @param l
	 *            La valeur à gauche de l'opérateur de relation
	 * @param r
	 *            La valeur à droite de l'opérateur de relation
	 */
	public ABinaryPredicate(final D1 l, final D2 r) {
		assert l != null && r != null;
		this.left = l;
		this.right = r;
		// On procède à l'enregistrement du prédictat dans les dépendences.
		init();
	}

	public ABinaryPredicate(final IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.left = (D1) reader.readObject();
		this.right = (D2) reader.readObject();
		init();
	}

	@Override
	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.left);
		writer.writeObject(this.right);
	}

	@Override
	public boolean isConstant() {
		if (this.left.isConstant() && this.right.isConstant()) {
			return true;
		}
		return false;
	}

	public D1 getLeft() {
		return this.left;
	}

	public D2 getRight() {
		return this.right;
	}

	@Override
	public boolean isClosed() {
		if (this.left.isClosed() && this.right.isClosed()) {
			return true;
		}
		return false;
	}

}
