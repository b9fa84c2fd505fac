/*
 * Stand-in for the platform's formula library, written from its callers:
 * the outcome of a parse (the formula, or the problems found).
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.List;

class ParseResult implements IParseResult {

	private final LanguageVersion version;
	Expression expression;
	Predicate predicate;
	Assignment assignment;
	Type type;
	final List<ASTProblem> problems = new ArrayList<>();

	ParseResult(LanguageVersion version) {
		this.version = version;
	}

	@Override
	public LanguageVersion getLanguageVersion() {
		return version;
	}

	@Override
	public Assignment getParsedAssignment() {
		return assignment;
	}

	@Override
	public Expression getParsedExpression() {
		return expression;
	}

	@Override
	public Predicate getParsedPredicate() {
		return predicate;
	}

	@Override
	public Type getParsedType() {
		return type;
	}

	@Override
	public boolean isSuccess() {
		// Any problem in the list makes this false here, warnings too; the platform's library
		// fails only on problems of error severity.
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
	public String toString() {
		return isSuccess() ? "parsed" : problems.toString();
	}
}
