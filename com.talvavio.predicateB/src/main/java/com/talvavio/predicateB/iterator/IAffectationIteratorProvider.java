package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.data.IVisitable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;

/**
 * Definit ce qui peut etre utilise a gauche d'une affectation, c-a-d un iterateur et les identicatifs de variables
 * affectes
 */
public interface IAffectationIteratorProvider<E extends IExpression<E>>
		extends IPredicateBSerializable, IVisitable
{

	/**
	 * Retourne un iterateur sur les possibilites de valeurs, l'iterateur n'est pas pointe sur la premiere
	 * valeur
	 */
	IAffectationIterator getIterator();

	/**
	 * Permet de retourner l'ensemble des possibles pour l'affectation, pour les fonctions par exemple certaines valeurs
	 * ne seront pas permises On s'assure que les valeurs ne peuvent apparaitre qu'une fois dans l'ensemble; C'est juste
	 * une vue car il n'y a pas de duplication d'objet
	 */
	IExpression<ISet<E>> getSet();

	/**
	 * Permet de retourner un iterateur qui pourra traduire une preference pour un objet, il retourne en premier cet objet
	 * s'il respecte les regles
	 */
	IAffectationIterator getRandomIterator();
	
	boolean isClosed();
}
