/*
 * Stand-in for the platform's formula library, written from its callers:
 * the types of the free identifiers a formula may use, by name.
 */
package org.gallavan.core.ast;

import java.util.Set;

public interface ITypeEnvironment {

	/** Goes over the names and types of an environment. */
	interface IIterator {
		boolean hasNext();

		void advance();

		String getName();

		Type getType();
	}

	/** Adds the identifier with its type. */
	void add(FreeIdentifier freeIdent);

	void addAll(ITypeEnvironment other);

	void addName(String name, Type type);

	boolean contains(String name);

	/** The type of the name, or null when it is not there. */
	Type getType(String name);

	Set<String> getNames();

	IIterator getIterator();

	/** A copy that can be changed without changing this environment. */
	ITypeEnvironment clone();
}
