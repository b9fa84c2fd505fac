/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * Parsing and type checking of the texts stored in the model.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.ITypeCheckResult;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.LanguageVersion;
import org.rodinp.core.RodinDBException;

final class Formulas {

	private Formulas() {
	}

	/** The predicate (or assignment) written in text; what: where it comes from, for messages. */
	static Formula<?> parse(FormulaFactory factory, String text, boolean assignment, Object what) throws RodinDBException {
		if (text == null)
			throw new RodinDBException(what + ": no formula");
		IParseResult r = assignment ? factory.parseAssignment(text, LanguageVersion.LATEST, what)
				: factory.parsePredicate(text, LanguageVersion.LATEST, what);
		if (!r.isSuccess())
			throw new RodinDBException(what + ": cannot parse \"" + text + "\": " + r.getProblems());
		return assignment ? r.getParsedAssignment() : r.getParsedPredicate();
	}

	/** Types the formula against env (left unchanged); returns the types inferred for undeclared identifiers. */
	static ITypeEnvironment typeCheck(Formula<?> formula, ITypeEnvironment env, Object what) throws RodinDBException {
		ITypeCheckResult r = formula.typeCheck(env);
		if (!r.isSuccess())
			throw new RodinDBException(what + ": cannot type \"" + formula + "\": " + r.getProblems());
		return r.getInferredEnvironment();
	}

	static Formula<?> typed(FormulaFactory factory, String text, boolean assignment, ITypeEnvironment env, Object what)
			throws RodinDBException {
		Formula<?> formula = parse(factory, text, assignment, what);
		typeCheck(formula, env, what);
		return formula;
	}
}
