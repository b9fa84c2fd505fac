package com.talvavio.predicateB.predicate;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;

/**
 * Classe de base des prédicats
 * 
 * @see IPredicate
 */
public abstract class APredicate extends AData implements IDataListener, IPredicate {

	/**
	 * Indique si le réévaluation est à considérer.
	 */
	private boolean updated = false;

	/**
	 * Indique l'état courant du prédicat
	 */
	private boolean state = false;

	/**
	 * Contrôleur de changement d'état d'une donnée.
	 */
	@Override
	public void change() {
		// On n'informe de changement si l'une des dépendences a changé de valeur
		// - et donc n'est pas encore à jour - sinon on passe au prédicat suivant.
		if (this.updated) {
			this.updated = false;
			fireChange();
		}
	}

	/**
	 * Reévalue le prédicat si une de ses dépendances a changé.
	 */
	@Override
	public boolean isHold() {
		if (!this.updated) {
			this.state = this.check();
			// le rafraichissement est terminé.
			this.updated = true;
		}

		// La valeur du prédicat est nécessairement valide.
		return this.state;
	}

	/**
	 * Procédure qui réevalue le prédicat à partir de la connaissance actuelle de
	 * ses dépendances.
	 * 
	 * @return vrai si le prédicat est satisfait et faux sinon.
	 */
	protected abstract boolean check();

}
