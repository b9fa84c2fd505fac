/*
 * A declaring set {x3, ‥ , x5} is parsed into the free identifiers x3, x4 and x5; a second
 * prefix that differs, or a first number greater than the second, gives a problem instead of a formula.
 */
package org.gallavan.core.ast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DranoLixFormulaFactoryTest {

	@Test
	public void parsesDeclaringSetAndRejectsDifferingPrefix() {
		DranoLixFormulaFactory ff = new DranoLixFormulaFactory();
		IParseResult good = ff.parseExpression("{x3, \u2025 , x5}", LanguageVersion.LATEST, null);
		assertTrue(good.isSuccess());
		DranoLixSetExtension set = (DranoLixSetExtension) good.getParsedExpression();
		assertEquals(Formula.SETEXT, set.getTag());
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = set.getMembers()[i].getName();
		}
		assertArrayEquals(new String[] { "x3", "x4", "x5" }, names);

		IParseResult bad = ff.parseExpression("{x3, \u2025 , y5}", LanguageVersion.LATEST, null);
		assertTrue(bad.hasProblem());
		assertEquals(ProblemKind.IntegerLiteralExpected, bad.getProblems().get(0).getMessage());
		assertNull(bad.getParsedExpression());
		assertTrue(ff.parseExpression("{x5, \u2025 , x3}", LanguageVersion.LATEST, null).hasProblem());
	}
}
