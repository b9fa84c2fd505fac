/*
 * Stand-in for the platform's formula library, written from its callers:
 * the outcome of a type check.
 */
package org.gallavan.core.ast;

import java.util.List;

public interface ITypeCheckResult {

	boolean isSuccess();

	boolean hasProblem();

	List<ASTProblem> getProblems();

	/** The free identifiers whose type was inferred (those not in the environment checked against). */
	ITypeEnvironment getInferredEnvironment();
}
