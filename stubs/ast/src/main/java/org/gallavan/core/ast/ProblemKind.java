/*
 * Stand-in for the platform's formula library, written from its callers:
 * the kinds of problems found when parsing or type-checking.
 */
package org.gallavan.core.ast;

public enum ProblemKind {
	IntegerLiteralExpected,
	SyntaxError,
	UnexpectedSymbol,
	UnmatchedTokens,
	BoundIdentifierIsAlreadyBound,
	FreeIdentifierHasBoundOccurences,
	TypeCheckFailure,
	TypesDoNotMatch,
	TypeUnknown,
	Circularity,
	InvalidTypeExpression,
	UnexpectedSubFormulaKind,
}
