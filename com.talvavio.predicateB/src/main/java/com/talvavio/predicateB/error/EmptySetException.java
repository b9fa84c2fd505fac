/*
 * Checked exception with no state beyond the inherited Exception fields.
 */
package com.talvavio.predicateB.error;

public class EmptySetException extends Exception {

	private static final long serialVersionUID = 3812781015961330334L;

}
