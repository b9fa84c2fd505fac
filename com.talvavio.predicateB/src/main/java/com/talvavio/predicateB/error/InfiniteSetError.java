/*
 * Unchecked Error subtype that carries only a caller-supplied message.
 */
package com.talvavio.predicateB.error;

public class InfiniteSetError extends Error {

	private static final long serialVersionUID = 1L;

	public InfiniteSetError(String message) {
		super(message);
	}
}
