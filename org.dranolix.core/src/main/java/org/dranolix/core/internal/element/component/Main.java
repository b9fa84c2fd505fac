/*
 * Self-check of a pattern for a set written as { first, ‥, last }, where each bound splits into a
 * letter prefix and a digit suffix; the assertions run only when Java assertions are enabled.
 */
package org.dranolix.core.internal.element.component;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main {

	private static final Pattern declaringSet = Pattern
			.compile("\\s*\\{\\s*([a-zA-Z]*)(\\d*)\\s*,\\s*\u2025\\s*,\\s*([a-zA-Z]*)(\\d*)\\s*\\}\\s*");

	public static void main(String[] args) {

		final String text = " { d2,\t\u2025, d22 }\t";
		final Matcher m = declaringSet.matcher(text);
		assert m.matches() : "match pas";
		assert m.groupCount() == 4;
		// Index 0 pads the array so indices match group numbers: " { d2,\t‥, d22 }\t" must yield
		// d, 2, d, 22.
		String[] expected = new String[] { "", "d", "2", "d", "22" };
		for (int i = 1; i <= 4; i++) {
			assert m.group(i).equals(expected[i]) : m.group(i) + "  " + i;
		}

	}
}
