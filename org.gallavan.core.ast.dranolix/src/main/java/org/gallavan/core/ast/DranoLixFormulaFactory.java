/*
 * Parses formulas of the form {x3, ‥ , x5} straight into a set of the free identifiers x3, x4 and
 * x5, and hands every other formula to the base factory's parser. The regex captures two letter
 * prefixes and two digit runs. Both digit runs go through parseInt, which records a problem
 * instead of throwing, and a hasProblem check after each call stops the parse early, as does a
 * first number greater than the second. The set and each identifier share one location that
 * covers the whole formula.
 */
package org.gallavan.core.ast;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DranoLixFormulaFactory extends FormulaFactory {

	
	/** Representation of an DranoLix declaring expression.
	 * 
	 */
	private static final Pattern declaratingSet = Pattern
			.compile("\\s*\\{\\s*([a-zA-Z]+)(\\d+)\\s*,\\s*\u2025\\s*,\\s*([a-zA-Z]+)(\\d+)\\s*\\}\\s*");

	public DranoLixFormulaFactory() {
		super(Collections.emptyMap());
	}

	@Override
	public IParseResult parseExpression(String formula, LanguageVersion version, Object origin) {

		Matcher m = declaratingSet.matcher(formula);
		if (m.matches()) {
			DranoLixParseResult result = new DranoLixParseResult();
			final String pref = m.group(1);
			if (pref.equals(m.group(3))) {
				final int min=parseInt(m, result, 2);
				if (result.hasProblem()) {
					return result;
				}
				final int max=parseInt(m,result, 4);
				if (result.hasProblem()) {
					return result;
				}
				if (min > max) {
					result.addProblem(new DeclaringExpressionProblem(
							new SourceLocation(m.start(2), m.end(4)-1), "first number must not be greater than " + max));
					return result;
				}
				// For {x3, ‥ , x5}, min is 3 and max is 5, so the array holds 3 entries and the
				// loop builds x3, x4 and x5.
				FreeIdentifier[] idents = new FreeIdentifier[max-min+1];
				SourceLocation location = new SourceLocation(0, formula.length(), origin);
				for (int i=0; i < idents.length;i++) {
					idents[i] = makeFreeIdentifier(pref+(i+min), location);
				}
				result.setExpression(new DranoLixSetExtension(m.group(1),min, max, 
						location, this, idents));
				return result;
			} else {
				// The end is m.end(3)-1 so that the location closes on the last character of the
				// second prefix rather than one past it.
				result.addProblem(new DeclaringExpressionProblem(
						new SourceLocation(m.start(3), m.end(3)-1), "secund prefix must be " + pref));
				return result;
			}
		} else {
			return super.parseExpression(formula, version, origin);
		}
	}

	@Deprecated
	public IParseResult parseExpression(String formula, Object origin) {
		return parseExpression(formula, LanguageVersion.V1, origin);
	}

	@Deprecated
	public IParseResult parseExpression(String formula) {
		return parseExpression(formula, LanguageVersion.V1, null);
	}

	/**
	 * The group matched only digits, so a NumberFormatException here comes from a value too large
	 * for an int; 0 is then returned, and callers must check hasProblem before using it.
	 */
	private int parseInt(Matcher m, DranoLixParseResult result, int group) {
		int value = 0;
		try {
			value = Integer.parseInt(m.group(group));
		} catch (NumberFormatException e) {
			result.addProblem(new DeclaringExpressionProblem(
					new SourceLocation(m.start(group), m.end(group)-1),
					"The number is to big"));
		}
		return value;
	}

}
