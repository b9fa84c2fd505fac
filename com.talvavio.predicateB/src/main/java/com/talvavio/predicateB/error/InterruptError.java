/*
 * Unchecked Error subtype, built either with no message or with one string.
 */
package com.talvavio.predicateB.error;

public class InterruptError extends Error {
	private static final long serialVersionUID = 4049453727087601560L;

	public InterruptError() {
	}

	public InterruptError(final String string) {
		super(string);
	}
}
