package com.talvavio.predicateB.iterator;

/**
 *
 * Definit un iterateur qui permet d'acceder aux differentes valeurs possibles d'une partie d'affectation, par exemple si on a une
 * fonction ou un ensemble on veut pouvoir parcourir les couples pour definir une affectation
 */
public interface IAffectationIterator
{
	/**
	 * Definit la valeur de la variable a l'etat suivant si necessaire
	 * 
	 * @return true si cela reussi ou si la valeur n'a pas evolue, faux si on arrive a la fin de l'affectation
	 */
	boolean setNext();

	/**
	 * Definit la valeur de l'ensemble des variable concernee a la valeur courante, le predicat a verifier doit donc en fait
	 * suivre l'appel a cette methode
	 */
	void setCurrent();
}
