/*
 * Turns Event-B formula text into predicate-B objects in stages: parse, type-check against the
 * given environment, then build through a predicate builder bound to the identifier table and the
 * integer bounds. Each stage that fails records its problems on the result together with the
 * origin and returns at once. A result therefore receives either the problems of exactly one stage
 * or a built formula.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.builder.IPredicateBuilder;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.IPredicate;

import org.dranolix.core.animation.AnimationBuilder;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.animation.Animation;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.ITypeCheckResult;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.LanguageVersion;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.Type;

public class FormulaBuilder {

	/**
	 * When expectedType is not null it constrains type checking; minInt and maxInt are only passed
	 * on to the builder.
	 */
	public static <V extends IBuildFormulaResultVisitor> void buildExpression(
			String expression, IOrigin ori,
			BuildFormulaResult<IExpression<?>, V> result, Type expectedType,
			ITypeEnvironment env, IIdentTable<?> identTable, int minInt,
			int maxInt) {

		IParseResult res = Animation.ff.parseExpression(expression,
				LanguageVersion.LATEST, null);
		if (res.hasProblem()) {
			result.addASTProblem(ori, res.getProblems());
			return;
		}
		Expression exp = res.getParsedExpression();

		ITypeCheckResult typeCheckResult;

		// check that identifiers are declared
		for (FreeIdentifier ident : exp.getFreeIdentifiers()) {
			// Returns at the first undeclared name, so at most one unknown identifier is reported
			// per call.
			if (!env.contains(ident.getName())) {
				result.addUnknownIdentifer(ident);
				return;
			}
		}

		if (expectedType != null) {
			// Type checking works on a clone of env, so the caller's instance is not the one
			// handed over.
			typeCheckResult = exp.typeCheck(env.clone(), expectedType);

		} else {
			typeCheckResult = exp.typeCheck(env.clone());
		}

		if (!typeCheckResult.isSuccess()) {
			result.addTypecheckResult(ori, typeCheckResult.getProblems());
			return;
		}

		IPredicateBuilder builder = AnimationBuilder.getPredicateBuilder(
				identTable, minInt, maxInt);
		builder.createExpression(exp, identTable);

		// Any builder error means no expression is set on the result.
		if (builder.getErrors().size() != 0) {
			result.addBuilderError(ori, builder.getErrors());
			return;
		}
		result.setResult(builder.getExpressionResult());

	}

	/**
	 * Unlike buildExpression, no declared-identifier check runs first, and env itself rather than
	 * a clone is handed to type checking.
	 */
	public static <V extends IBuildFormulaResultVisitor> void buildPredicate(
			String predicate, IOrigin ori,
			BuildFormulaResult<IPredicate, V> result, ITypeEnvironment env,
			IIdentTable<?> identTable, int minInt, int maxInt) {

		IParseResult res = Animation.ff.parsePredicate(predicate,
				LanguageVersion.LATEST, null);
		if (res.hasProblem()) {
			result.addASTProblem(ori, res.getProblems());
			return;
		}
		Predicate pred = res.getParsedPredicate();

		ITypeCheckResult typeCheckResult;

		typeCheckResult = pred.typeCheck(env);

		if (!typeCheckResult.isSuccess()) {
			result.addTypecheckResult(ori, typeCheckResult.getProblems());
			return;
		}

		IPredicateBuilder builder = AnimationBuilder.getPredicateBuilder(
				identTable, minInt, maxInt);
		builder.createPredicate(pred, identTable);

		if (builder.getErrors().size() != 0) {
			result.addBuilderError(ori, builder.getErrors());
			return;
		}
		result.setResult(builder.getPredicate());

	}

}
