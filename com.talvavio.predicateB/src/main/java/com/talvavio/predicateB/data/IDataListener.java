package com.talvavio.predicateB.data;

/**
 * les objects qui ecoutent les changement dans un IExpression implemente cet
 * interface
 * 
 */
public interface IDataListener {

	/**
	 * appele si la valeur de l'expression change
	 */
	void change();

}
