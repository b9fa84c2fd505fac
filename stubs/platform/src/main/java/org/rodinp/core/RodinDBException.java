/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * A failure to read or write the database: missing element, unreadable file, ill-formed or
 * untypable formula.
 */
package org.rodinp.core;

public class RodinDBException extends Exception {

	private static final long serialVersionUID = 1L;

	public RodinDBException(String message) {
		super(message);
	}

	public RodinDBException(String message, Throwable cause) {
		super(message, cause);
	}
}
