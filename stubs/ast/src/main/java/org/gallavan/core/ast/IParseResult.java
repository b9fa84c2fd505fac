/*
 * Stand-in for the platform's formula library, written from its callers:
 * the outcome of a parse: the formula read, or problems.
 */
package org.gallavan.core.ast;

import java.util.List;

public interface IParseResult {

	LanguageVersion getLanguageVersion();

	Assignment getParsedAssignment();

	Expression getParsedExpression();

	Predicate getParsedPredicate();

	Type getParsedType();

	boolean isSuccess();

	List<ASTProblem> getProblems();

	boolean hasProblem();
}
