/*
 * Holds the outcome of a declaring-expression parse: one expression and a list of problems.
 * Success means the list is empty, so isSuccess and hasProblem always give opposite answers. Only
 * the expression is ever set, so the assignment, predicate and type getters return null.
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.List;

public class DranoLixParseResult implements IParseResult {
	
	private 	Expression expression;
	private final List<ASTProblem> problems = new ArrayList<ASTProblem>();

	@Override
	public LanguageVersion getLanguageVersion() {
		return LanguageVersion.LATEST;
	}

	@Override
	public Assignment getParsedAssignment() {
		return null;
	}

	@Override
	public Expression getParsedExpression() {
		return expression;
	}

	@Override
	public Predicate getParsedPredicate() {
		return null;
	}

	@Override
	public Type getParsedType() {
		return null;
	}

	@Override
	public boolean isSuccess() {
		if (problems.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<ASTProblem> getProblems() {
		// Returns the live list, so changes a caller makes show up in later calls.
		return problems;
	}

	@Override
	public boolean hasProblem() {
		if (problems.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void addProblem(ASTProblem p) {
		this.problems.add(p);
	}

	public void setExpression(Expression declaringExpression) {
		this.expression = declaringExpression;
		
	}

}
