/*
 * Drives an animation built from the test model files through its features: building the
 * refinement chain, valuing contexts and machines, firing events by name, with parameters or at
 * random, notifying clients and observers, checking invariants, inspecting state and following
 * edited files. Each test gets its animation from the Models helpers and waits on every returned
 * future with get() before reading values back as printed text. Tests that build an animation call
 * shutdown at the end; after that the animation rejects new tasks.
 */
package org.dranolix.eclipseBuilder.descriptor;

import static org.dranolix.eclipseBuilder.descriptor.Models.build;
import static org.dranolix.eclipseBuilder.descriptor.Models.list;
import static org.dranolix.eclipseBuilder.descriptor.Models.map;
import static org.dranolix.eclipseBuilder.descriptor.Models.number;
import static org.dranolix.eclipseBuilder.descriptor.Models.started;
import static org.dranolix.eclipseBuilder.descriptor.Models.states;
import static org.dranolix.eclipseBuilder.descriptor.Models.value;
import static org.dranolix.eclipseBuilder.descriptor.Models.valueContexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.dranolix.core.animation.DirectValuationChange;
import org.dranolix.core.animation.EventChange;
import org.dranolix.core.animation.ExpressionObserver;
import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.animation.IExpressionObserverClient;
import org.dranolix.core.animation.InvariantDescriptor;
import org.dranolix.core.animation.PredicateObserver;
import org.dranolix.core.descriptor.IAnimationEventDescriptor;
import org.dranolix.core.internal.element.component.Main;
import org.dranolix.core.result.errors.ValuationError;
import org.dranolix.core.result.execution.EventExecutionResult;
import org.dranolix.core.result.execution.IExecutionReasonVisitor;
import org.dranolix.core.result.execution.UnexecutableError;
import org.gallavan.core.Components;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinCore;

import com.talvavio.predicateB.expression.base.IExpression;

/** One test a feature, each through ModelDescriptor/ContextDescriptor over the test model files. */
public class AnimationFeaturesTest {

	/**
	 * Receives a copy of the model files, so followsAChangedModelAndContext can edit them without
	 * altering the shared test resources.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsTheRefinementChainWithContextsAndGluing() throws Exception {
		IAnimation a = build(null);
		// A full build lists the most concrete machine first, M1 then its abstraction M0, and M1
		// glues x to M0's x.
		assertEquals(Arrays.asList("M1", "M0"), list(a.getAnimationModelNames()));
		assertEquals(new HashSet<>(Arrays.asList("Ctx0", "Ctx1")), new HashSet<>(list(a.getContextNames())));
		assertEquals(Arrays.asList("Ctx1"), list(a.getModel("M1").getContextsName()));
		assertEquals("M0", a.getModel("M1").getAbstraction().getName());
		assertEquals(Set.of("x"), a.getGluedVariable("M1"));
		a.shutdown();

		// Cutting the chain at M1 leaves M0 out, so no variable is glued.
		IAnimation cut = build("M1");
		assertEquals(Arrays.asList("M1"), list(cut.getAnimationModelNames()));
		assertTrue(cut.getGluedVariable("M1").isEmpty());
		cut.shutdown();
	}

	@Test
	public void valuesCarrierSetsConstantsAndVariables() throws Exception {
		IAnimation a = build(null);
		valueContexts(a);
		assertEquals("10", value(a, "Ctx0", "top"));
		assertEquals("s2", value(a, "Ctx1", "first"));
		// top is 10, so "top − 3" evaluates to 7; the expression uses the notation's minus sign.
		assertTrue(a.applyValuation("M1", map("x", "top − 3", "c", "green")).get().isSuccess());
		assertEquals("7", value(a, "M1", "x"));
		assertEquals("green", value(a, "M1", "c"));

		// s1 is a carrier-set element, not an integer, so the valuation yields exactly one
		// ValuationError naming top, and top keeps its earlier value 10.
		List<?> errors = list(a.applyValuation("Ctx0", map("top", "s1")).get().getErrors());
		assertEquals(1, errors.size());
		assertEquals("top", ((ValuationError<?, ?>) errors.get(0)).getName());
		assertEquals("10", value(a, "Ctx0", "top"));
		a.shutdown();
	}

	@Test
	public void firesANamedEventWithItsAbstraction() throws Exception {
		IAnimation a = started();
		Models.Client client = new Models.Client();
		a.addClient(client);
		// M1's inc fires together with M0's inc; x starts at 0 and q ∈ 1 ‥ 3, so x lands in 1 to
		// 3, and M0's x follows it.
		assertTrue(a.executeEvent("M1", "inc").get().isSuccess());
		int x = number(a, "M1", "x");
		assertTrue(x >= 1 && x <= 3);
		assertEquals(1, number(a, "M1", "n"));
		assertEquals(x, number(a, "M0", "x"));
		assertEquals(Map.of("M1", "inc", "M0", "inc"), ((EventChange) client.changes.get(0)).getEventNames());
		IComponentDeltaState delta = client.lastDelta("M1");
		// Both parameters equal the new x: q because x went from 0 to q, and p through the witness
		// p = q; for example q = 2 gives x = 2 and p = 2.
		assertEquals(String.valueOf(x), delta.getValue("q").toExpression().toString());
		assertEquals(String.valueOf(x), delta.getValue("p").toExpression().toString());

		// n is set to 5 first so the check after paint shows that paint changes c and leaves n
		// alone.
		a.applyValuation("M1", map("n", "5")).get();
		String colour = value(a, "M1", "c");
		assertTrue(a.executeEvent("M1", "paint").get().isSuccess());
		assertNotEquals(colour, value(a, "M1", "c"));
		assertEquals(5, number(a, "M1", "n"));
		a.shutdown();
	}

	@Test
	public void firesWithChosenParameters() throws Exception {
		IAnimation a = started();
		assertTrue(a.executeEventWithParam("inc", map("q", "2")).get().isSuccess());
		assertEquals(2, number(a, "M1", "x"));
		assertEquals(2, number(a, "M0", "x"));

		// q = 7 lies outside 1 ‥ 3, so inc is refused with an UnexecutableError.
		EventExecutionResult<IExecutionReasonVisitor> r = a.executeEventWithParam("inc", map("q", "7")).get();
		assertFalse(r.isSuccess());
		assertTrue(list(r.getErrors()).get(0) instanceof UnexecutableError);
		// a value given for x must agree with x ≔ x + q
		assertFalse(a.executeEventWithParam("inc", map("q", "1", "x", "9")).get().isSuccess());
		assertEquals(2, number(a, "M1", "x"));
		a.shutdown();
	}

	@Test
	public void firesARandomEnabledEvent() throws Exception {
		IAnimation a = build(null);
		valueContexts(a);
		// Before INITIALISATION nothing is enabled, so the random pick returns an empty event name
		// and x stays unvalued.
		assertEquals("", a.executeRandomEvent().get().getEventName());
		assertNull(value(a, "M1", "x"));

		a.executeEvent("M1", "INITIALISATION").get();
		Models.Client client = new Models.Client();
		a.addClient(client);
		String fired = a.executeRandomEvent().get().getEventName();
		// After INITIALISATION the pick is one of M1's other events, and the first notification
		// reports it under M1.
		assertTrue(fired, Arrays.asList("inc", "jump", "pair", "paint", "move").contains(fired));
		assertEquals(fired, ((EventChange) client.changes.get(0)).getEventNames().get("M1"));
		a.shutdown();
	}

	@Test
	public void reportsEventStatesAndTellsClients() throws Exception {
		IAnimation a = build(null);
		Models.Client client = new Models.Client();
		a.addClient(client);
		valueContexts(a);
		// The client is added before valuing, so the two context valuations take entries 0 and 1
		// and the initialisation takes entry 2.
		assertTrue(client.changes.get(1) instanceof DirectValuationChange);
		// Before INITIALISATION only INITIALISATION is Open; the list follows the component's
		// event order.
		assertEquals(Arrays.asList("INITIALISATION=Open", "inc=Closed", "jump=Closed", "pair=Closed", "paint=Closed", "move=Closed"),
				states(a.getEventStates().get(), "M1"));

		a.executeEvent("M1", "INITIALISATION").get();
		assertTrue(client.changes.get(2) instanceof EventChange);
		assertEquals(Arrays.asList("INITIALISATION=Open", "inc=Open", "jump=Open", "pair=Open", "paint=Open", "move=Open"),
				states(client.states.get(2), "M1"));
		assertEquals(Arrays.asList("INITIALISATION=Open", "inc=Open"), states(client.states.get(2), "M0"));
		a.shutdown();
	}

	@Test
	public void watchesAnExpressionAndAPredicate() throws Exception {
		IAnimation a = started();
		final String[] seen = new String[1];
		ExpressionObserver expr = new ExpressionObserver("watch", "M1", "x + 1");
		expr.addClient(new IExpressionObserverClient() {
			@Override public String getKind() { return "watch"; }
			@Override public void valueChange(String c, String i, IExpression<?> prev, IExpression<?> cur) { seen[0] = cur.toExpression().toString(); }
			@Override public void valueChange(String c, String i, java.util.ArrayList<IExpression<?>> removed, java.util.ArrayList<IExpression<?>> added) { }
			@Override public void sendClosed(String c, String i) { }
			@Override public void sendError(String c, String i, Throwable t) { }
		});
		PredicateObserver pred = new PredicateObserver("watch", "M1", "x < 5");
		pred.setInternalName("small");
		Models.Watcher watcher = new Models.Watcher("watch");
		pred.addClient(watcher);
		assertTrue(a.registerExprObserver(expr, "M1", "x + 1", null).isSuccess());
		assertTrue(a.registerPredObserver(pred, "M1", "x < 5", null).isSuccess());
		// the union is read in its own order, 6 before −1
		PredicateObserver natural = new PredicateObserver("watch", "M1", "{x} ∪ {−1} ⊆ ℕ");
		natural.setInternalName("natural");
		Models.Watcher naturals = new Models.Watcher("watch");
		natural.addClient(naturals);
		assertTrue(a.registerPredObserver(natural, "M1", "{x} ∪ {−1} ⊆ ℕ", null).isSuccess());

		a.applyValuation("M1", map("x", "6")).get();
		assertEquals("7", seen[0]);
		// Each watcher holds exactly one report, the one made after the valuation.
		assertEquals(Arrays.asList("M1 small false"), watcher.reports);
		assertEquals(Arrays.asList("M1 natural false"), naturals.reports);
		a.shutdown();
	}

	@Test
	public void checksInvariantsOnAndOff() throws Exception {
		IAnimation a = started();
		assertEquals(Set.of("inv1"), a.getInvariantLabels("M0"));
		assertEquals(Set.of("inv2", "inv3", "inv4"), a.getInvariantLabels("M1"));
		InvariantDescriptor d = a.getInvariantDescriptors("M0").get(0);
		assertEquals("inv1", d.getLabel());
		assertEquals("x ∈ 0 ‥ top", d.getPredicate());

		// This observer has kind "watch", so neither watcher below records it.
		a.registerPredObserver(new PredicateObserver("watch", "M0", "x > 1"), "M0", "x > 1", null);
		Models.Watcher invariants = new Models.Watcher("inv");
		Models.Watcher gluing = new Models.Watcher("gluinv");
		a.addPredicateObserverClient("M0", invariants);
		a.addPredicateObserverClient("M1", gluing);
		a.checkInvariant("M0", "inv1", true);
		// With top = 10, x = 12 breaks inv1, and M1's watcher reports its gluing check for x as
		// false, since M1's x is still 0.
		a.applyValuation("M0", map("x", "12")).get();
		assertEquals(Arrays.asList("M0 inv1 false"), invariants.reports);
		assertEquals(Arrays.asList("M1 x false"), gluing.reports);

		a.checkInvariant("M0", "inv1", false);
		// x = 11 still breaks inv1, but with checking off no report is added, so the count stays
		// at 1.
		a.applyValuation("M0", map("x", "11")).get();
		assertEquals(1, invariants.reports.size());
		a.shutdown();
	}

	@Test
	public void inspectsValuesDataEventsAndInitialState() throws Exception {
		IAnimation a = build(null);
		valueContexts(a);
		assertEquals(Arrays.asList("COLOUR", "first"), list(a.getDataDescriptors("Ctx1")));
		assertEquals(Arrays.asList("x", "y", "c", "n"), list(a.getDataDescriptors("M1")));
		assertEquals(Arrays.asList("INITIALISATION", "inc", "grow"), list(a.getEventsName("M0")));
		// Before INITIALISATION the initial state lists every M1 variable in its domain while x
		// has no value.
		IComponentDeltaState m1 = initial(a, "M1");
		assertEquals(Set.of("x", "y", "c", "n"), m1.getDomain());
		assertNull(m1.getValue("x"));

		a.executeEvent("M1", "INITIALISATION").get();
		assertEquals("s2", value(a, "M1", "y"));
		IAnimationEventDescriptor inc = list(a.getEventsDescriptor("M1")).get(1);
		assertEquals("inc", inc.getName());
		assertTrue(inc.isUndeterministic());
		// inc is undeterministic because q is chosen; its guard prints as the existential over q.
		assertEquals("[∃q·q ∈ 1 ‥ 3 ∧ x + q ≤ top]", inc.getGuardPredicate().toString());
		assertEquals("0", initial(a, "M1").getValue("x").toExpression().toString());
		a.shutdown();
	}

	private static IComponentDeltaState initial(IAnimation a, String component) {
		// Scans the initial state of every component and returns that component's delta, or null
		// when none matches.
		for (IComponentDeltaState d : a.getInitialState()) {
			if (d.getComponentName().equals(component)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void followsAChangedModelAndContext() throws Exception {
		// The project is opened on the temporary copy, so the edits below reach only this
		// animation's files.
		for (File f : Models.folder().listFiles()) {
			Files.copy(f.toPath(), new File(tmp.getRoot(), f.getName()).toPath());
		}
		IRodinProject project = RodinCore.openProject(tmp.getRoot());
		IAnimation a = build(project, null, -5, 20);
		valueContexts(a);
		a.executeEvent("M1", "INITIALISATION").get();
		Models.Client client = new Models.Client();
		a.addClient(client);

		// Narrows q to 1 ‥ 2 in M1 and adds a set SHAPE and a constant second with axiom second ∈
		// S to Ctx1.
		edit(new File(tmp.getRoot(), "M1.xml").toPath(), "q ∈ 1‥3", "q ∈ 1‥2");
		edit(new File(tmp.getRoot(), "Ctx1.xml").toPath(), "<constant name=\"first\"/>",
				"<set name=\"SHAPE\"/><constant name=\"first\"/><constant name=\"second\"/><axiom label=\"axm3\" predicate=\"second ∈ S\"/>");
		RodinCore.reload(project, "M1");
		RodinCore.reload(project, "Ctx1");
		// Files are reloaded before synchronizing, so the descriptors read the edited content.
		a.synchronizeModel(new ModelDescriptor(Components.getSCMachineRoot(project, "M1"), a.getLastComponent()));
		a.synchronizeContext(new ContextDescriptor(Components.getSCContextRoot(project, "Ctx1")));

		// q = 3 was allowed before the edit and is now refused, while q = 2 still fires.
		assertFalse(a.executeEventWithParam("inc", map("q", "3")).get().isSuccess());
		assertTrue(a.executeEventWithParam("inc", map("q", "2")).get().isSuccess());
		// The client is told of each synchronized component, in the order they were synchronized.
		assertEquals(Arrays.asList("M1", "Ctx1"), client.modelChanges);
		assertEquals(Arrays.asList("COLOUR", "SHAPE", "first", "second"), list(a.getDataDescriptors("Ctx1")));
		assertTrue(a.applyValuation("Ctx1", map("second", "s3")).get().isSuccess());
		assertEquals("s3", value(a, "Ctx1", "second"));
		a.shutdown();
	}

	private static void edit(Path file, String from, String to) throws Exception {
		String text = Files.readString(file);
		// A missing fragment fails here instead of leaving the file unedited and the later
		// assertions confusing.
		assertTrue(text.contains(from));
		Files.writeString(file, text.replace(from, to));
	}

	@Test
	public void releasesClientsAndShutsDown() throws Exception {
		IAnimation a = build(null);
		Models.Client client = new Models.Client();
		a.addClient(client);
		// An animation with a client is not standalone; removing the last client makes it
		// standalone again.
		assertFalse(a.isStandAlone());
		a.removeClient(client);
		assertTrue(a.isStandAlone());
		a.shutdown();
		try {
			// The rejection is thrown by the call itself, not reported through the future.
			a.executeEvent("M1", "INITIALISATION");
			fail("an animation shut down still takes tasks");
		} catch (RejectedExecutionException e) {
			// expected
		}
	}

	@Test
	public void setPatternSelfCheckPassesWithAssertions() {
		// Stops the test unless assertions are enabled for Main's class, so Main.main runs with
		// its assert statements active.
		assertTrue("run with assertions enabled", Main.class.desiredAssertionStatus());
		Main.main(new String[0]);
	}
}
