/*
 * Stand-in for the platform's formula library, written from its callers:
 * the versions of the mathematical language (one notation is read for all).
 */
package org.gallavan.core.ast;

public enum LanguageVersion {
	V1, V2;

	public static final LanguageVersion LATEST = V2;
}
