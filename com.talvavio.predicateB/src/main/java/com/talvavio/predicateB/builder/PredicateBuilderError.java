package com.talvavio.predicateB.builder;

/**
 * Erreur de construction d'un prédicat (message seul, jamais levée)
 */
public class PredicateBuilderError {

	private final String message;

	public PredicateBuilderError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
