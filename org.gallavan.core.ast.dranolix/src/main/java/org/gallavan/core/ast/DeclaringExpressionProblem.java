/*
 * Reports declaring-expression errors as IntegerLiteralExpected problems, passing the message
 * arguments through unchanged.
 */
package org.gallavan.core.ast;

public class DeclaringExpressionProblem extends ASTProblem {
	public DeclaringExpressionProblem(SourceLocation location, Object... args) {
		super(location, ProblemKind.IntegerLiteralExpected, 1, args);
	}

}
