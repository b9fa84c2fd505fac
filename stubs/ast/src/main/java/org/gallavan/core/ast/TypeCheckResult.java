/*
 * Stand-in for the platform's formula library, written from its callers:
 * the outcome of a type check (problems, and the types inferred for free identifiers).
 */
package org.gallavan.core.ast;

import java.util.List;

class TypeCheckResult implements ITypeCheckResult {

	private final List<ASTProblem> problems;
	private final ITypeEnvironment inferred;

	TypeCheckResult(List<ASTProblem> problems, ITypeEnvironment inferred) {
		this.problems = problems;
		this.inferred = inferred;
	}

	@Override
	public boolean isSuccess() {
		return problems.isEmpty();
	}

	@Override
	public List<ASTProblem> getProblems() {
		return problems;
	}

	@Override
	public boolean hasProblem() {
		return !problems.isEmpty();
	}

	@Override
	public ITypeEnvironment getInferredEnvironment() {
		return inferred;
	}

	@Override
	public String toString() {
		return isSuccess() ? "type-checked" : problems.toString();
	}
}
