/*
 * Drives the predicate engine end to end over the variables s, t, r and x, which are set before
 * each test. Helpers parse text and type-check it against one type environment, build it through
 * PredicatBuilder over a table backed by the vars map, and assert on the result. let keeps the map
 * and the environment in step. Tests cover set, relation and number operators, quantifiers,
 * re-evaluation after variable changes, the affectation iterator providers, random iterators,
 * error cases and serialization round trips.
 */
package com.talvavio.predicateB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.builder.PredicatBuilder;
import com.talvavio.predicateB.builder.PredicateSpliter;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.ImgWellDefinedError;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.WellDefinedError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.number.Min;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.iterator.ConstantIteratorProvider;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.MultiAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.PowAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.SimpleAffectationIteratorProvider;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.predicate.litteral.BTrue;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;
import com.talvavio.predicateB.serialization.PredicateBReader;
import com.talvavio.predicateB.serialization.PredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.LanguageVersion;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.QuantifiedPredicate;
import org.junit.Before;
import org.junit.Test;

/**
 * Formulas go the way the animation takes them: text, parse and type-check by the formula library,
 * PredicatBuilder over a table of variables, then evaluation.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PredicateBTest {

	private static final String OVR = "\ue103";

	private final FormulaFactory ff = FormulaFactory.getDefault();
	private final ITypeEnvironment env = ff.makeTypeEnvironment();
	private final Map<String, IVariable<?>> vars = new HashMap<>();
	// The name lookup given to the builder reads the live vars map, so variables that let declares
	// later are found at once.
	private final IIdentTable<IVariable<?>> table = new IIdentTable<IVariable<?>>() {
		@Override
		public IVariable<?> getNamedExpression(String name) {
			return vars.get(name);
		}

		@Override
		public void clear() {
			vars.clear();
		}

		@Override
		public boolean contains(String name) {
			return vars.containsKey(name);
		}
	};
	private final PredicatBuilder builder = new PredicatBuilder(table);

	@Before
	public void values() {
		// Each test runs on a fresh instance with empty maps, so these are new declarations.
		let("s", "{1, 2, 3}");
		let("t", "{3, 4}");
		let("r", "{1 ↦ 2, 2 ↦ 3, 3 ↦ 3}");
		let("x", "2");
	}

	private Expression parse(String text) {
		IParseResult res = ff.parseExpression(text, LanguageVersion.LATEST, null);
		// Parsing and type-checking must both succeed; the type check runs against env, so each
		// free name must already be declared or be inferable.
		assertFalse(text + res.getProblems(), res.hasProblem());
		Expression e = res.getParsedExpression();
		assertTrue(text, e.typeCheck(env).isSuccess());
		return e;
	}

	private IExpression<?> expr(String text) {
		// createExpression signals failure by returning false, and the builder's error list is
		// added to the assertion message.
		assertTrue(text + builder.getErrors(), builder.createExpression(parse(text), table));
		return builder.getExpressionResult();
	}

	private Predicate parsePred(String text) {
		IParseResult res = ff.parsePredicate(text, LanguageVersion.LATEST, null);
		assertFalse(text + res.getProblems(), res.hasProblem());
		Predicate p = res.getParsedPredicate();
		assertTrue(text, p.typeCheck(env).isSuccess());
		return p;
	}

	private IPredicate pred(String text) {
		assertTrue(text + builder.getErrors(), builder.createPredicate(parsePred(text), table));
		return builder.getPredicate();
	}

	/** Declares the variable, or gives it a new value. */
	private Variable let(String name, String value) {
		// On first use, the type comes from the parsed value and the name goes into env; later
		// calls keep that type and only set a new value.
		Variable v = (Variable) vars.get(name);
		if (v == null) {
			Expression e = parse(value);
			v = new Variable(name, ff.makeFreeIdentifier(name, null, e.getType()));
			vars.put(name, v);
			env.addName(name, e.getType());
		}
		v.setValue((IExpression) expr(value).getImmutableValue());
		return v;
	}

	private void holds(String... texts) {
		for (String text : texts) {
			assertTrue(text, pred(text).isHold());
		}
	}

	private void fails(String... texts) {
		for (String text : texts) {
			assertFalse(text, pred(text).isHold());
		}
	}

	private void throwsOn(Class<? extends Throwable> expected, String... texts) {
		for (String text : texts) {
			IPredicate p = pred(text);
			// The AssertionError from fail is caught here too, so the isInstance check below is
			// what reports a call that did not throw.
			try {
				p.isHold();
				fail(text);
			} catch (Throwable t) {
				assertTrue(text + ": " + t, expected.isInstance(t));
			}
		}
	}

	private void sameValue(String text, String expected) {
		IExpression e = expr(text).getImmutableValue();
		// Values are compared with equalsB, so two distinct objects holding the same elements
		// match.
		assertTrue(text + " = " + e, e.equalsB(expr(expected).getImmutableValue()));
	}

	@Test
	public void buildsAndEvaluatesOverSetsAndRelations() {
		// With x = 2, the checks are 2 ∈ 1‥3 and 2 > 1.
		assertTrue(pred("x ∈ 1‥3 ∧ x > 1").isHold());
		// dom(r) = {1, 2, 3} contains x, and r[s] = {2, 3} lies within {1, 2, 3, 4}.
		IPredicate p = pred("x ∈ dom(r) ∧ r[s] ⊆ s ∪ {4}");
		assertTrue(builder.getErrors().isEmpty());
		assertTrue(p.isHold());
		// r[{2}] = {3}; the union with t gives {3, 4}, and removing {4} leaves {3}.
		sameValue("(r[{x}] ∪ t) ∖ {4}", "{3}");
		// Type inference gives z a type from s, so parsing succeeds; the builder fails because the
		// table has no z.
		assertFalse(builder.createPredicate(parsePred("z ∈ s"), table));
		// Reading get(0) relies on the error list holding only the errors of this call.
		assertEquals("Unknown identifier : 'z'", builder.getErrors().get(0).getMessage());
	}

	@Test
	public void setOperators() {
		// Fixture values are s = {1, 2, 3}, t = {3, 4}, r = {1↦2, 2↦3, 3↦3} and x = 2.
		holds("s ∪ t = {1, 2, 3, 4}", "s ∩ t = {3}", "s ∖ t = {1, 2}", "t ∖ s = {4}", "s ∪ t ∪ {7} = {1, 2, 3, 4, 7}",
				"s ∩ t ∩ {3, 9} = {3}", "{3, 2, 1} = s", "s ⊆ s ∪ t", "s ⊂ s ∪ t", "t ⊈ s", "s ⊄ s", "{5} ⊄ s", "4 ∉ s", "∅ ⊆ s",
				"s ∖ s = ∅", "{1, 2} ∈ ℙ(s)", "{1, 5} ∉ ℙ(s)", "ℙ(1‥2) = {∅, {1}, {2}, {1, 2}}",
				"s × t = {1↦3, 1↦4, 2↦3, 2↦4, 3↦3, 3↦4}", "union({s, t}) = 1‥4", "inter({s, t}) = {3}", "1‥3 = s",
				"2‥1 = ∅", "s ∩ 2‥5 = {2, 3}", "1‥5 ∖ 2‥4 = {1, 5}", "1‥3 ∪ 5‥6 = {1, 2, 3, 5, 6}", "1‥3 ⊆ 0‥3",
				// sets of sets compare by their elements, whatever object holds them
				"s ∪ t ∈ {1‥4}", "{s ∪ t, 1‥4, r[s] ∪ {1, 4}} = {{1, 2, 3, 4}}", "{1‥5 ∖ 2‥4} = {{1, 5}}",
				"card({s, 1‥3, {3, 2, 1}}) = 1", "card({∅⦂ℙ(ℤ), 1‥0}) = 1", "{r∼} = {{2↦1, 3↦2, 3↦3}}",
				"{1 ↦ 1‥2} = {1 ↦ {1, 2}}", "partition(s, {1}, {2, 3})", "bool(x > 1) = TRUE", "TRUE ∈ BOOL");
		// partition(s, {1}, {1, 2, 3}) has overlapping parts and partition(s, {1}, {2}) leaves 3
		// out. ℕ ∖ s = ∅ is expected to give false rather than the InfiniteSetError that ℤ ∖ s
		// raises in errorPaths.
		fails("s = t", "s ⊂ s", "s ⊆ t", "{1} ⊈ s", "{1} ⊄ s", "s ⊈ s", "1‥3 ∪ 5‥6 = 1‥6", "partition(s, {1}, {1, 2, 3})", "partition(s, {1}, {2})",
				"{1‥3} = {{1, 2}}", "ℕ ∖ s = ∅");
	}

	@Test
	public void relationsAndFunctions() {
		// closure1 gets the type of a function from relations to relations so the formula using it
		// type-checks; it goes into env only, not into vars.
		env.addName("closure1", parse("{r ↦ r}").getType());
		// card(r ; r∼) = 5 traces as follows: 1 reaches 2 and back to 1; 2 reaches 3 and back to 2
		// and 3; 3 reaches 3 and back to 2 and 3. That gives five pairs.
		holds("r[{1, 2}] = {2, 3}", "r[∅] = ∅", "r∼ = {2↦1, 3↦2, 3↦3}", "r∼[{3}] = {2, 3}", "(r∼)∼ = r",
				"r " + OVR + " {1↦9} = {1↦9, 2↦3, 3↦3}", "r " + OVR + " {4↦4} = {1↦2, 2↦3, 3↦3, 4↦4}",
				"(r " + OVR + " {1↦9})(1) = 9", "(r " + OVR + " {1↦9})(2) = 3", "r ; r = {1↦3, 2↦3, 3↦3}",
				"r ; r ; r∼ = {1↦2, 1↦3, 2↦2, 2↦3, 3↦2, 3↦3}", "r ; {3↦7} = {2↦7, 3↦7}", "card(r ; r∼) = 5",
				"id(s) ; r = r", "{1} ◁ r = {1↦2}", "{1} ⩤ r = {2↦3, 3↦3}", "r ▷ {3} = {2↦3, 3↦3}", "r ⩥ {3} = {1↦2}",
				"dom(r) = 1‥3", "ran(r) = {2, 3}", "r(x) = 3", "id(s) = {1↦1, 2↦2, 3↦3}", "prj2({1↦3}) = {(1↦3)↦3}",
				"r ⊗ r = {1↦(2↦2), 2↦(3↦3), 3↦(3↦3)}", "(r ∥ r)(1↦2) = 2↦3", "(s × t)∼ = t × s",
				"(λz·z ∈ s ∣ z + 1)[{1, 2}] = {2, 3}", "r ; (λz·z ∈ 1‥5 ∣ z ∗ 2) = {1↦4, 2↦6, 3↦6}",
				"(λz·z ∈ s ∣ z + 1)[{1, 5}] = {2}", "r ; (λz·z ∈ 1‥2 ∣ z ∗ 2) = {1↦4}", "1 ↦ 3 ∈ closure1(r) ; id(s)",
				"r ∈ s → s", "r ∈ s ⇸ s", "r ∈ s ↔ s", "{1↦3, 2↦4} ∈ s ⤔ t", "{3↦1, 4↦2} ∈ t ↣ s",
				"{1↦3, 2↦4, 3↦3} ∈ s ↠ t", "{1↦3, 2↦4} ∈ s ⤀ t", "{3↦4, 4↦3} ∈ t ⤖ t", "∅ ∈ s ⇸ t");
		// r ∈ s ↣ s fails because 2 and 3 both map to 3; ∅ ∈ s → t fails because a total function
		// must cover s; {1↦5} ∈ s ↔ t fails because 5 ∉ t.
		fails("r ∈ s ↣ s", "r∼ ∈ s ⇸ s", "{1↦3, 2↦3} ∈ s → t", "{1↦3, 2↦3, 3↦5} ∈ s → t", "{1↦3, 5↦3} ∈ s ⇸ t",
				"{1↦3, 2↦3} ∈ s ⤔ t", "{1↦3, 2↦3, 3↦3} ∈ s ↠ t", "{1↦3} ∈ s ⤀ t", "{3↦3, 4↦3} ∈ t ⤖ t",
				"∅ ∈ s → t", "{1↦5} ∈ s ↔ t", "3 ↦ x ∈ r", "(2↦2)↦2 ∈ prj1(r)");
	}

	@Test
	public void numbersAndBounds() {
		// Division truncates toward zero, so −7 ÷ 2 = −3. 2 ^ 100 is beyond the 64-bit range, so
		// results are not bounded by long arithmetic. An empty interval such as 5‥1 has card 0.
		holds("7 ÷ 2 = 3", "−7 ÷ 2 = −3", "(−7) ÷ (−2) = 3", "7 mod 3 = 1", "0 mod 3 = 0", "2 ^ 10 = 1024", "2 ^ 0 = 1",
				"2 ^ 100 = 1267650600228229401496703205376", "3 − 5 = −2", "3 ∗ (−4) = −12", "−(−3) = 3", "x − 3 − 1 = −2",
				"min(s) = 1", "max(s) = 3", "min({−2, 5}) = −2", "max(1‥3 ∪ 5‥6) = 6", "min(1‥5 ∖ 1‥2) = 3",
				"card(2‥5) = 4", "card(1‥0) = 0", "card(5‥1) = 0", "card(1‥5 ∩ 7‥9) = 0", "card(1‥5 ∩ 3‥9) = 3",
				"card(1‥10 ∖ 2‥9) = 2", "card(ℙ(3‥1)) = 1", "card(x‥x + 2) = 3", "x ∈ x‥x", "−3 < −1", "x ≤ 2", "x ≥ 2",
				"0 ∈ ℕ", "1 ∈ ℕ1", "−5 ∈ ℤ", "s ⊆ ℕ", "s ∈ ℙ(ℕ)", "r ∈ ℕ ⇸ ℕ");
		fails("x < 2", "x > 2", "−1 ∈ ℕ", "0 ∈ ℕ1", "{1, −1} ⊆ ℕ", "{1} ∪ {−1} ⊆ ℕ", "2 ^ 100 < 2 ^ 99");
		// a fraction is in no interval and in no set of integers
		ISet half = new EnumeratedBSet(new IExpression[] { new DefaultNumber(1), new DefaultNumber(1.5) });
		// includes walks the finite set and gives false because 1.5 is not an integer.
		assertFalse(((ISet) expr("ℤ").getMutableValue()).includes(half));
		assertFalse(((ISet) expr("1‥3").getMutableValue()).contains(new DefaultNumber(1.5)));
	}

	@Test
	public void quantifiersAndComprehensions() {
		holds("∃y·y ∈ s ∧ y > 2", "∀y·y ∈ s ⇒ y > 0", "∃y,z·y ∈ s ∧ z ∈ t ∧ y = z", "∀a,b·a ↦ b ∈ r ⇒ b ≥ a",
				"∀a,b·a ∈ s ∧ b ∈ a‥3 ⇒ a ≤ b", "∃a,b·a ∈ s ∧ b ∈ 1‥a ∧ a + b = 6", "∃y·y = x + 1 ∧ y = 3",
				"∃y·y ∈ s ∧ (∀z·z ∈ t ⇒ y < z)", "∀y·y ∈ s ⇒ (∃z·z ∈ t ∧ z ≥ y)", "∃p·p ⊆ s ∧ card(p) = 2 ∧ 1 ∉ p",
				"∀p·p ⊆ t ⇒ card(p) ≤ 2", "∀y·y ∈ ∅⦂ℙ(ℤ) ⇒ y > 100", "∀y·y = x ⇒ y ∈ s",
				"{y ∣ y ∈ s ∧ y ≥ 2} = {2, 3}", "{y,z·y ∈ s ∧ z ∈ t ∧ y < z ∣ y ↦ z} = {1↦3, 1↦4, 2↦3, 2↦4, 3↦4}",
				"{a,b·a ∈ s ∧ b = a + 1 ∣ a ↦ b} = {1↦2, 2↦3, 3↦4}", "{a·a ↦ 3 ∈ r ∣ a} = {2, 3}",
				"{q ∣ q ⊆ s ∧ card(q) = 2} = {{1, 2}, {1, 3}, {2, 3}}", "card({p ∣ p ⊆ 1‥4}) = 16",
				"(⋃y·y ∈ s ∣ {y, y + 1}) = 1‥4", "(λz·z ∈ s ∣ z + 1) = {1↦2, 2↦3, 3↦4}",
				"{y·y ↦ TRUE ∈ {1 ↦ FALSE, 2 ↦ TRUE} ∣ y} = {2}",
				"(⋃a,b·a ↦ b ∈ {1↦1, 2↦9, 3↦5, 4↦7} ∣ b‥b + 1) = 1‥2 ∪ 5‥10",
				"{a·TRUE ↦ a ∈ {TRUE ↦ 1, FALSE ↦ 2, TRUE ↦ 3} ∣ a} = {1, 3}");
		fails("∃y·y ∈ s ∧ y > 3", "∀y·y ∈ s ⇒ y > 1", "∀y·y ∈ t ⇒ y ∈ s", "∃y,z·y ∈ s ∧ z ∈ t ∧ y + z = 10",
				"∀a,b·a ↦ b ∈ r ⇒ b > a", "∃a,b·a ∈ s ∧ b ∈ 1‥a ∧ a + b = 7", "∃y·y = x ∧ y ∈ t",
				"∃y·y ∈ ∅⦂ℙ(ℤ) ∧ y > 100");
		// Trace: a = 1 gives (1, 2); a = 2 gives (1, 2) and (2, 1); a = 3 gives the same two,
		// since b = 3 would need c = 0, which is outside 1‥2. That makes five triples.
		sameValue("{a,b,c·a ∈ 1‥3 ∧ b ∈ 1‥a ∧ c ∈ 1‥2 ∧ b + c = 3 ∣ a ↦ b ↦ c}",
				"{1↦1↦2, 2↦1↦2, 2↦2↦1, 3↦1↦2, 3↦2↦1}");
		// y and z are each given by the other inside ∃w: neither can be enumerated first
		QuantifiedPredicate q = (QuantifiedPredicate) parsePred("∃y,z·(∃w·w = y ∧ z = w) ∧ y ∈ s");
		assertFalse(new PredicateSpliter(q.getPredicate(), q.getBoundIdentDecls()).createEnumeratorOld());
	}

	/** A formula is built once and evaluated again after each change of the variables it reads. */
	@Test
	public void valuesFollowVariableChanges() {
		IPredicate in = pred("x ∈ s");
		IPredicate exists = pred("∃y·y ∈ s ∧ y > x");
		IPredicate prj = pred("prj1(r) ⊆ r × dom(r)");
		IExpression<?> union = expr("s ∪ t");
		IExpression<?> image = expr("r[{x}]");
		IExpression<?> comp = expr("r ; r");
		IExpression<?> cset = expr("{y ∣ y ∈ s ∧ y > x}");
		IExpression<?> lambda = expr("(λz·z ∈ s ∣ z + x)");
		IExpression<?> card = expr("card(s ∖ {x})");
		let("u", "{{1}, {1, 2}}");
		IExpression<?> gen = expr("union(u) ∪ inter(u)");
		assertTrue(gen.getImmutableValue().equalsB((IExpression) expr("{1, 2}").getImmutableValue()));
		assertTrue(in.isHold() && exists.isHold() && prj.isHold());
		// After these changes, 5 ∈ {5, 6}, 6 > 5 satisfies exists, and prj still holds for the new
		// r.
		let("s", "{5, 6}");
		let("x", "5");
		let("r", "{5 ↦ 1, 1 ↦ 7}");
		let("u", "{{5}, {6}}");
		assertTrue(in.isHold() && exists.isHold() && prj.isHold());
		// With x = 6, no element of {5, 6} exceeds 6; r[{6}] and cset are empty, the lambda adds 6
		// to each element, and card(s ∖ {6}) = 1.
		let("x", "6");
		assertFalse(exists.isHold());
		assertTrue(union.getImmutableValue().equalsB((IExpression) expr("{3, 4, 5, 6}").getImmutableValue()));
		assertTrue(image.getImmutableValue().equalsB((IExpression) expr("∅⦂ℙ(ℤ)").getImmutableValue()));
		// 5 goes to 1 and then to 7; 1 goes to 7, which has no image, so only 5 ↦ 7 remains.
		assertTrue(comp.getImmutableValue().equalsB((IExpression) expr("{5 ↦ 7}").getImmutableValue()));
		assertTrue(cset.getImmutableValue().equalsB((IExpression) expr("∅⦂ℙ(ℤ)").getImmutableValue()));
		assertTrue(lambda.getImmutableValue().equalsB((IExpression) expr("{5 ↦ 11, 6 ↦ 12}").getImmutableValue()));
		assertEquals("1", card.getImmutableValue().toString());
		// union({{5}, {6}}) = {5, 6} and the intersection is ∅, so gen gives {5, 6}.
		assertTrue(gen.getImmutableValue().equalsB((IExpression) expr("{5, 6}").getImmutableValue()));
		// a listener reads the new image while the change is told
		String[] seen = new String[1];
		IDataListener reader = () -> seen[0] = image.toString();
		image.addDataListener(reader);
		let("x", "5");
		// Under r = {5↦1, 1↦7}, r[{5}] = {1}.
		assertEquals("{1}", seen[0]);
		image.removeDataListener(reader);
	}

	/** Both iterators of a provider give every solution once, and only the solutions. */
	private void solutions(IAffectationIteratorProvider<?> provider, IExpression<?> solution, String expected) {
		// The ordered iterator and the random iterator are checked the same way.
		ISet want = (ISet) expr(expected).getImmutableValue();
		for (IAffectationIterator it : new IAffectationIterator[] { provider.getIterator(), provider.getRandomIterator() }) {
			List<IExpression> got = new ArrayList<>();
			while (it.setNext()) {
				// The solution expression is read after each setNext, once the matched variables
				// hold the new assignment.
				got.add(solution.getImmutableValue());
			}
			TreeSet<IExpression> distinct = new TreeSet<>(new ExpressionComparator());
			distinct.addAll(got);
			// Together with the checks that no value comes twice and that each value is in want,
			// this makes the values obtained equal to want.
			assertEquals(expected + " got " + got, want.card().intValue(), distinct.size());
			assertEquals(expected + " got " + got, got.size(), distinct.size());
			for (IExpression e : got) {
				assertTrue(expected + " got " + e, want.contains(e));
			}
		}
	}

	@Test
	public void iteratorProvidersGiveEverySolutionAndOnlyThose() {
		// Declared so that they have a type and a place in vars; the providers then give them
		// values.
		Variable p = let("p", "0");
		Variable a = let("a", "0");
		Variable b = let("b", "0");
		Variable q = let("q", "{0}");
		let("x", "9");
		IAffectationIteratorProvider simple = new SimpleAffectationIteratorProvider(new FreeMatcher(p), expr("1‥3"),
				pred("x + p ≤ 10"));
		// With x = 9, x + p ≤ 10 leaves only p = 1; with x = 7 below, p ≤ 3 admits all of 1‥3.
		solutions(simple, p, "{1}");
		let("x", "7");
		solutions(simple, p, "{1, 2, 3}");
		// Locked to 2, p has the single solution 2; locked to 5, which is outside 1‥3, it has
		// none.
		p.lock(expr("2").getImmutableValue());
		solutions(simple, p, "{2}");
		p.unlock();
		p.lock(expr("5").getImmutableValue());
		solutions(simple, p, "∅⦂ℙ(ℤ)");
		p.unlock();

		IExpression<?> ab = expr("a ↦ b");
		// The pairs of r with b = 3 are 2↦3 and 3↦3.
		solutions(new SimpleAffectationIteratorProvider(new MappletMatcher(new FreeMatcher(a), new FreeMatcher(b)),
				expr("r"), pred("b = 3")), ab, "{2 ↦ 3, 3 ↦ 3}");
		let("x", "2");
		// x = 2 is matched as a fixed value, so only the pair 2 ↦ 3 of r fits, giving b = 3.
		solutions(new SimpleAffectationIteratorProvider(new MappletMatcher(new SimpleMatcher(vars.get("x")),
				new FreeMatcher(b)), expr("r"), BTrue.getInstance()), b, "{3}");
		solutions(new PowAffectationIteratorProvider(new FreeMatcher(q), expr("s"), pred("card(q) = 2")), q,
				"{{1, 2}, {1, 3}, {2, 3}}");
		solutions(new PowAffectationIteratorProvider(new FreeMatcher(q), expr("t"), BTrue.getInstance()), q,
				"ℙ(t)");
		// the second set and the constraint read the value the first provider gives to a
		solutions(new MultiAffectationIteratorProvider(new IAffectationIteratorProvider[] {
				new SimpleAffectationIteratorProvider(new FreeMatcher(a), expr("s"), BTrue.getInstance()),
				new SimpleAffectationIteratorProvider(new FreeMatcher(b), expr("a‥3"), pred("a + b = 4")) }), ab,
				"{1 ↦ 3, 2 ↦ 2}");
		// x is 2 here, set in the mapplet case, so p = 3 < 5 is the one solution; with x = 7, the
		// value 8 fails p < 5.
		IAffectationIteratorProvider constant = new ConstantIteratorProvider(new FreeMatcher(p), expr("x + 1"),
				pred("p < 5"));
		solutions(constant, p, "{3}");
		let("x", "7");
		solutions(constant, p, "∅⦂ℙ(ℤ)");
	}

	/** A random pick walks a set through its random iterator: each element comes once. */
	@Test
	public void randomIteratorsGiveEachElementOnce() throws Exception {
		for (String text : new String[] { "s", "1‥5", "s ∖ t", "s × t", "r∼", "ℙ(t)", "r[s]", "(λz·z ∈ s ∣ z + 1)",
				"{y ∣ y ∈ s ∧ y > 1}", "BOOL", "{x}", "1‥3 ∪ 5‥6", "id(s)", "dom(r)", "r ; r", "r ⊗ r", "prj1(r)",
				"(⋃y·y ∈ s ∣ {y, y + 1})", "∅⦂ℙ(ℤ)" }) {
			ISet set = (ISet) expr(text).getMutableValue();
			TreeSet<IExpression> seen = new TreeSet<>(new ExpressionComparator());
			int count = 0;
			for (Iterator<IExpression> it = set.getRandomIterator(); it.hasNext(); count++) {
				IExpression e = it.next().getImmutableValue();
				assertTrue(text + " gives " + e, set.contains(e));
				seen.add(e);
			}
			// Equal card and distinct counts mean no element is missed, and equal count and
			// distinct counts mean none comes twice.
			assertEquals(text, set.card().intValue(), seen.size());
			assertEquals(text, count, seen.size());
		}
		// random subsets and picks of an interval reach its top; a subset of an empty set is empty
		boolean top = false;
		// Both the subset and the pick are random, so up to 64 tries are made; a single try where
		// both reach 2 is enough.
		for (int i = 0; i < 64 && !top; i++) {
			ISet upto = (ISet) expr("1‥2").getMutableValue();
			top = upto.anySubSet().contains(expr("2")) && upto.anyElt().equalsB(expr("2"));
		}
		assertTrue(top);
		for (String text : new String[] { "1‥0", "s ∖ s" }) {
			assertTrue(text, ((ISet) expr(text).getMutableValue()).anySubSet().isEmpty());
		}
	}

	@Test
	public void errorPaths() {
		// infinite sets
		throwsOn(InfiniteSetError.class, "card(ℕ) = 0", "min(ℕ) = 0");
		try {
			// The difference throws as soon as its value is taken.
			expr("ℤ ∖ s").getImmutableValue();
			fail();
		} catch (InfiniteSetError e) {
			// expected
		}
		// Quantifiers ranging over ℤ or ℕ are refused by the builder itself, so createPredicate
		// returns false.
		assertFalse(builder.createPredicate(parsePred("∃y·y ∈ ℤ ∧ y > 2"), table));
		assertFalse(builder.createPredicate(parsePred("∀y·y ∈ ℕ ⇒ y ≥ 0"), table));
		assertFalse(builder.getErrors().isEmpty());
		// unsupported parts of a quantified expression
		assertFalse(builder.createExpression(parse("(⋃y·y ∈ s ∣ pred[{y}])"), table));
		assertFalse(builder.createExpression(parse("(⋂y·y ∈ s ∣ {y})"), table));
		// The intersection message sits at index 0 even after the earlier failed call, so each
		// call starts a new error list.
		assertEquals("Not supported : Quantified Intersection", builder.getErrors().get(0).getMessage());
		// well-definedness
		throwsOn(ImgWellDefinedError.class, "r(4) = 1", "(s ◁ r)(x + 2) = 1");
		// Division and mod by zero, mod of a negative number, a negative exponent, and min or max
		// of an empty set are each rejected at evaluation.
		throwsOn(WellDefinedError.class, "7 ÷ 0 = 0", "5 mod 0 = 0", "(−7) mod 3 = 2", "2 ^ (−1) = 0",
				"min(∅⦂ℙ(ℤ)) = 0", "max(s ∩ ∅) = 0");
		// empty sets
		for (String text : new String[] { "∅⦂ℙ(ℤ)", "1‥0", "s ∖ s", "{y ∣ y ∈ s ∧ y > 3}", "r[{4}]", "1‥3 ∖ 1‥3" }) {
			// Each set is empty, including r[{4}] since 4 ∉ dom(r), so anyElt must throw.
			try {
				((ISet) expr(text).getMutableValue()).anyElt();
				fail(text);
			} catch (EmptySetException e) {
				// expected
			}
		}
	}

	private IPredicateBSerializable roundTrip(IPredicateBSerializable o) throws Exception {
		// Writes the object into memory and reads it back with a fresh reader.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PredicateBWriter(new DataOutputStream(out)).serialize(o);
		return new PredicateBReader(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))).deserialize();
	}

	@Test
	public void writtenValuesComeBackEqual() throws Exception {
		// a set: each subset a random pick of ℙ(s) can give
		for (Iterator<IExpression> it = ((ISet) expr("ℙ(s)").getMutableValue()).getRandomIterator(); it.hasNext();) {
			IExpression set = it.next();
			assertTrue(set.toString(), set.equalsB((IExpression) roundTrip(set)));
		}
		// relations
		for (String text : new String[] { "r", "r∼", "s × t" }) {
			IExpression rel = expr(text).getImmutableValue();
			assertTrue(text, rel.equalsB((IExpression) roundTrip(rel)));
		}
		// a predicate over variables comes back with the same form
		for (String text : new String[] { "x ∈ s ∧ partition(s, {x}, s ∖ {x})", "∃y·y ∈ s ∧ y > x" }) {
			IPredicate p = pred(text);
			// Compares the formulas from toPredicate; for the quantified one, the read-back object
			// reparses its formula from the written text.
			assertEquals(text, p.toPredicate(), ((IPredicate) roundTrip(p)).toPredicate());
		}
		// generalized union and intersection come back finite; a provider's constraint need not be a conjunction
		for (String text : new String[] { "union({{1}, {2}})", "inter({{1}, {1, 2}})" }) {
			assertEquals(text, expr(text).toString(), roundTrip((IPredicateBSerializable) expr(text)).toString());
		}
		// Only checks that writing and reading complete without throwing.
		roundTrip(new PowAffectationIteratorProvider(new FreeMatcher(let("q", "{0}")), expr("t"), BTrue.getInstance()));
		// a min read back follows the set it reads
		Min min = (Min) roundTrip((IPredicateBSerializable) expr("min(s)"));
		// Setting the set's variable to {5, 6} and then to {3, 6} gives min 5 and then 3, so the
		// read-back Min recomputes from its set.
		for (String m : new String[] { "5", "3" }) {
			((Variable) min.getSet()).setValue((IExpression) expr("{" + m + ", 6}").getImmutableValue());
			assertEquals(m, min.getValue().toString());
		}
	}
}
