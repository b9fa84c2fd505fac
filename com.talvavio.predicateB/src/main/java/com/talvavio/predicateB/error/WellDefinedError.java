/*
 * Unchecked Error thrown by Variable for an unset value; ImgWellDefinedError extends it.
 */
package com.talvavio.predicateB.error;

public class WellDefinedError extends Error {

	private static final long serialVersionUID = 1L;

	public WellDefinedError() {
	}

	public WellDefinedError(final String m) {
		super(m);
	}
}
