/*
 * Pins down the rules beneath the features: how guards sharing parameters are grouped and solved,
 * that a chosen parameter is checked against its guard, that integers fall within the configured
 * bounds, that a chain cut at M1 fires without abstraction or witness, and which error object each
 * failure produces. Each test uses the Models helpers and the shared model, and each awaits every
 * returned future before checking values.
 */
package org.dranolix.eclipseBuilder.descriptor;

import static org.dranolix.eclipseBuilder.descriptor.Models.build;
import static org.dranolix.eclipseBuilder.descriptor.Models.list;
import static org.dranolix.eclipseBuilder.descriptor.Models.map;
import static org.dranolix.eclipseBuilder.descriptor.Models.number;
import static org.dranolix.eclipseBuilder.descriptor.Models.started;
import static org.dranolix.eclipseBuilder.descriptor.Models.value;
import static org.dranolix.eclipseBuilder.descriptor.Models.valueContexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.dranolix.core.animation.EventChange;
import org.dranolix.core.animation.EventState;
import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.descriptor.IAnimationEventDescriptor;
import org.dranolix.core.result.commun.InvalidParameter;
import org.dranolix.core.result.commun.UnknownEvent;
import org.dranolix.core.result.commun.UnknownModel;
import org.dranolix.core.result.errors.AnimASTProblem;
import org.dranolix.core.result.errors.EvaluationActionError;
import org.dranolix.core.result.errors.NonOpenChainError;
import org.dranolix.core.result.errors.UnknownIdentiferError;
import org.dranolix.core.result.errors.ValuationError;
import org.dranolix.core.result.execution.UnexecutableError;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.valuation.DeclaringValuationError;
import org.junit.Test;
import org.rodinp.core.RodinCore;

/** The rules the features rest on: guard ordering and solvers, integer bounds, refinement, errors. */
public class AnimationRulesTest {

	@Test
	public void parametersSharingAnIdentifierAreSolvedTogether() throws Exception {
		IAnimation a = started();
		IAnimationEventDescriptor pair = list(a.getEventsDescriptor("M1")).get(3);
		// a stands alone, while b and e share the guard e < b, so they are grouped and solved
		// together.
		assertEquals("[∃a·a ∈ S, ∃b, e·b ∈ 1 ‥ 3 ∧ e ∈ 1 ‥ 3 ∧ e < b]", pair.getGuardPredicate().toString());
		EventStateResult<?> state = a.getEventStates().get().get("M1").get(3);
		assertEquals("pair", state.getEventName());
		assertTrue(list(state.getErrors()).toString(), state.isSuccess());
		assertEquals(EventState.Open, state.getState());

		// y' ≠ y ∨ y' = first holds for every y', so move fires though y = first
		assertTrue(a.executeEvent("M1", "move").get().isSuccess());
		assertTrue(a.executeEvent("M1", "pair").get().isSuccess());
		int difference = number(a, "M1", "n");
		// n is expected to be 1 or 2, the values b − e can take for e < b within 1 ‥ 3, for
		// example b = 3 and e = 1 giving 2.
		assertTrue(difference == 1 || difference == 2);
		a.shutdown();
	}

	@Test
	public void aChosenParameterMustSatisfyItsOnlyGuard() throws Exception {
		IAnimation a = started();
		String colour = value(a, "M1", "c");
		// other is whichever of red and green is not the current colour.
		String other = colour.equals("red") ? "green" : "red";
		// Choosing the current colour fails its guard, and the refused event leaves c unchanged.
		assertFalse(a.executeEventWithParam("paint", map("nc", colour)).get().isSuccess());
		assertEquals(colour, value(a, "M1", "c"));
		assertTrue(a.executeEventWithParam("paint", map("nc", other)).get().isSuccess());
		assertEquals(other, value(a, "M1", "c"));
		a.shutdown();
	}

	@Test
	public void integersAreChosenBetweenMinIntAndMaxInt() throws Exception {
		// With minInt −4 and maxInt −1, every n drawn by jump must be −4, −3 or −2.
		IAnimation a = build(RodinCore.openProject(Models.folder()), null, -4, -1);
		valueContexts(a);
		a.executeEvent("M1", "INITIALISATION").get();
		// Ten firings sample the random choice, so a single lucky draw cannot pass the test.
		for (int i = 0; i < 10; i++) {
			assertTrue(a.executeEvent("M1", "jump").get().isSuccess());
			int n = number(a, "M1", "n");
			assertTrue(String.valueOf(n), n >= -4 && n < -1);
		}
		a.shutdown();
	}

	@Test
	public void aChainCutByLastComponentFiresWithoutAbstractionOrWitness() throws Exception {
		IAnimation cut = build("M1");
		valueContexts(cut);
		cut.executeEvent("M1", "INITIALISATION").get();
		Models.Client client = new Models.Client();
		cut.addClient(client);
		// From x = 0, q = 3 gives x = 3; only M1 is named and its delta holds no p, since the cut
		// chain has no witness.
		assertTrue(cut.executeEventWithParam("inc", map("q", "3")).get().isSuccess());
		assertEquals(Map.of("M1", "inc"), ((EventChange) client.changes.get(0)).getEventNames());
		assertEquals(1, client.deltas.get(0).size());
		assertFalse(client.lastDelta("M1").contains("p"));
		assertEquals(3, number(cut, "M1", "x"));
		cut.shutdown();
	}

	@Test
	public void errorResultsNameTheirCause() throws Exception {
		IAnimation a = build(null);
		valueContexts(a);
		// An unknown identifier is reported inside the valuation error's build result, naming foo.
		ValuationError<?, ?> unknown = (ValuationError<?, ?>) only(a.applyValuation("Ctx0", map("top", "foo")).get().getErrors());
		assertEquals("foo", ((UnknownIdentiferError<?>) only(unknown.getBuildResult().getErrors())).getIdent().getName());
		ValuationError<?, ?> unparsed = (ValuationError<?, ?>) only(a.applyValuation("Ctx0", map("top", "1 +")).get().getErrors());
		assertTrue(only(unparsed.getBuildResult().getErrors()) instanceof AnimASTProblem);
		// A malformed set literal for S is reported first as a DeclaringValuationError.
		assertTrue(list(a.applyValuation("Ctx0", map("S", "{s1,")).get().getErrors()).get(0) instanceof DeclaringValuationError);
		assertEquals("Nowhere", ((UnknownModel<?>) only(a.applyValuation("Nowhere", map("x", "1")).get().getErrors())).getName());
		assertTrue(only(a.executeEvent("M1", "nosuchevent").get().getErrors()) instanceof UnknownEvent);
		// A null component name yields InvalidParameter instead of an exception.
		assertTrue(only(a.executeEvent(null, "inc").get().getErrors()) instanceof InvalidParameter);

		a.executeEvent("M1", "INITIALISATION").get();
		// With top = 10 and x = 10, x + q ≤ top fails for every q in 1 ‥ 3, so inc is closed and
		// refused with a NonOpenChainError naming inc.
		a.applyValuation("M1", map("x", "10")).get();
		UnexecutableError<?> closed = (UnexecutableError<?>) only(a.executeEvent("M1", "inc").get().getErrors());
		NonOpenChainError<?> reason = (NonOpenChainError<?>) only(closed.getResults().get(0).getErrors());
		assertEquals("inc", reason.getEventName());
		// x' > x gives no set to search, so grow fails with that error alone
		UnexecutableError<?> unsolved = (UnexecutableError<?>) only(a.executeEvent("M0", "grow").get().getErrors());
		assertEquals("Infinite set error", ((EvaluationActionError<?>) only(unsolved.getResults().get(0).getErrors())).getMessage());
		a.shutdown();
	}

	private static Object only(Iterable<?> errors) {
		// Asserts exactly one element, printing them all when the count differs, and returns that
		// element.
		List<?> l = list(errors);
		assertEquals(l.toString(), 1, l.size());
		return l.get(0);
	}
}
