package com.talvavio.predicateB.data;

import com.talvavio.predicateB.serialization.IPredicateBSerializable;

/**
 * toutes les classes qui influencent des variables sont de ce type la grosse différence entre un iExpression et une
 * IData c'est que les IData ne doivent pas etre converted
 */
public interface IData extends IVisitable, IPredicateBSerializable {

	/**
	 * enleve l'ecouteur aux changemenet
	 * 
	 * @param l l'ecouteur a enlever
	 */
	void removeDataListener(IDataListener l);

	/**
	 * ajout d'un ecouteur aux changemnet
	 * 
	 * @param l l'adjout a surveiller
	 */
	void addDataListener(IDataListener l);

	/**
	 * 
	 * true si l'expression est constante 
	 */
	boolean isConstant();

	/**
	 * true si l'expression ne contient a pas d'objet informus null
	 */
	boolean isClosed();

}
