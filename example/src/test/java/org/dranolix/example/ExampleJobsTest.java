package org.dranolix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * J1, J10-J13, J17 and J18 through the example, then the rules they rest on. Models (src/test/resources): jobs/ holds
 * C0 (constant top), C1 extending it, M0 (n, up while n < top), M1 refining M0 and seeing C1 (n, m), Clock (sees C0;
 * executors "idle" for a name no event has and a pattern t( that is no regular expression, then "clock" for the
 * pattern t.*), Bad (a guard the builder does not support); guards/ holds M0 and its refinement M1, whose go is closed
 * while M0's is open, and whose jump needs the unvalued constant lim once its first guard is false.
 */
public class ExampleJobsTest {

	@Test
	public void j1OpensAnAnimationAndReusesItByName() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("jobs"), "open a M1 0 5", "open a M1 0 5", "value C0 top=3",
				"fire M1 INITIALISATION");
		expect(out, "[manager] created a", "open a: built, models M1 M0, contexts C0 C1", "> open a M1 0 5",
				"open a: reused, models M1 M0, contexts C0 C1", "[a] event {M0=INITIALISATION, M1=INITIALISATION}");
		// listeners are told of the build only, and the client opening twice is told of each change once
		assertEquals(1, count(out, "[manager] created a"));
		assertEquals(1, count(out, "[a] event {M0=INITIALISATION, M1=INITIALISATION}"));
	}

	/** A build that fails registers nothing and tells no listener: the name is free for a later build. */
	@Test
	public void aFailedBuildLeavesTheNameFree() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("jobs"), "open b Bad 0 5", "open b M1 0 5");
		assertTrue(out, out.contains("open b: failed [BuilderError(errors=[Not supported : finite], origin=Event up)"));
		expect(out, "> open b M1 0 5", "[manager] created b", "open b: built, models M1 M0, contexts C0 C1");
		assertEquals(1, count(out, "[manager] created b"));
	}

	/**
	 * The executors of Clock are contributed through the extension point: clock fires tick, the one event its pattern
	 * matches as a whole (not reset), until its guard is false; idle, matching no event, stops nothing.
	 */
	@Test
	public void j10ExecutorsFireTheirMatchingEventsOnTheirOwn() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("jobs"), "open c Clock 0 5", "value C0 top=3", "fire Clock INITIALISATION",
				"wait 4000", "show Clock t", "show Clock r");
		expect(out, "fire Clock INITIALISATION: ok", "> wait 4000", "[c]   delta Clock {t'=1}", "[c]   delta Clock {t'=2}",
				"[c]   delta Clock {t'=3}", "show Clock t = 3", "show Clock r = 0");
		assertEquals(3, count(out, "[c] event {Clock=tick}"));
	}

	/**
	 * Once Clock is reloaded with tick taking a parameter and an event rewind, the executor fires the rebuilt tick
	 * over the rebuilt variables: nothing while t = top, then again after rewind.
	 */
	@Test
	public void j10ExecutorsFireTheRebuiltEventsOfAReloadedMachine() throws Exception {
		File model = ExampleRun.model("jobs");
		String out = ExampleRun.run(model, new String[] { "open c Clock 0 5", "value C0 top=2", "fire Clock INITIALISATION",
				"wait 2000" }, () -> edit(model, "Clock", "<action label=\"act1\" assignment=\"t ≔ t + 1\"/>",
						"<parameter name=\"s\"/><guard label=\"grd2\" predicate=\"s = t + 1\"/>"
								+ "<action label=\"act1\" assignment=\"t ≔ s\"/></event>"
								+ "<event label=\"rewind\"><action label=\"act1\" assignment=\"t ≔ 0\"/>"),
				"reload Clock", "wait 1500", "show Clock t", "fire Clock rewind", "wait 2000", "show Clock t");
		expect(out, "[c]   delta Clock {t'=2}", "[c] model change Clock", "show Clock t = 2", "fire Clock rewind: ok",
				"[c]   delta Clock {s=1, t'=1}", "[c]   delta Clock {s=2, t'=2}", "show Clock t = 2");
		assertEquals(4, count(out, "[c] event {Clock=tick}"));
	}

	/** A later executor of the same name takes the place of the first: reset fires, tick no more. */
	@Test
	public void j10AnExecutorOfTheSameNameReplacesTheFirst() throws Exception {
		File model = ExampleRun.model("jobs");
		edit(model, "Clock", "</machine>", "<org.dranolix.eventsexecutor.executor identifier=\"clock\">"
				+ "<org.dranolix.eventsexecutor.eventName identifier=\"reset\"/></org.dranolix.eventsexecutor.executor></machine>");
		String out = ExampleRun.run(model, "open c Clock 0 5", "value C0 top=3", "fire Clock INITIALISATION", "wait 1500",
				"show Clock t");
		expect(out, "[c]   delta Clock {r'=1}", "show Clock t = 0");
	}

	/** The model change reaches the animation on the next call: M1's up now adds 5 to m, C0 has a constant more. */
	@Test
	public void j11ReloadedMachineAndContextReachTheAnimation() throws Exception {
		File model = ExampleRun.model("jobs");
		String out = ExampleRun.run(model, new String[] { "open a M1 0 5", "value C0 top=3", "fire M1 INITIALISATION",
				"fire M1 up" }, () -> {
					edit(model, "M1", "m ≔ m + 1", "m ≔ m + 5");
					edit(model, "C0", "<constant name=\"top\"/>", "<constant name=\"top\"/><constant name=\"low\"/>"
							+ "<axiom label=\"axm2\" predicate=\"low ∈ ℕ\"/>");
				}, "reload M1", "reload C0", "fire M1 up", "value C0 low=1", "show C0 low", "show C0 top");
		expect(out, "[a]   delta M1 {m'=1, n'=1}", "> reload M1", "[a] model change M1", "[a] model change C0",
				"[a]   delta M1 {m'=6, n'=2}", "fire M1 up: ok", "[a]   delta C0 {low'=1}", "show C0 low = 1",
				// the context's values are kept
				"show C0 top = 3");
	}

	/** A reloaded component reaches the animations that use it and no other. */
	@Test
	public void aReloadReachesOnlyTheAnimationsUsingTheComponent() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("jobs"), "open a M1 0 5", "open c Clock 0 5", "reload M1",
				"reload Clock", "states", "open a M1 0 5");
		expect(out, "> reload M1");
		assertEquals(1, count(out, "[a] model change M1"));
		assertEquals(1, count(out, "[c] model change Clock"));
		assertFalse(out, out.contains("[c] model change M1") || out.contains("[a] model change Clock"));
	}

	/** A reloaded abstract machine is rebuilt, and the events refining its events fire through the new guard. */
	@Test
	public void aReloadedAbstractMachineReachesTheEventsRefiningIt() throws Exception {
		File model = ExampleRun.model("jobs");
		String out = ExampleRun.run(model, new String[] { "open a M1 0 5", "value C0 top=3", "fire M1 INITIALISATION",
				"fire M1 up" }, () -> edit(model, "M0", "n &lt; top", "n &lt; 1"), "reload M0", "fire M1 up", "states");
		expect(out, "fire M1 up: ok", "> reload M0", "[a] model change M0");
		assertTrue(out, out.contains("fire M1 up: failed [UnexecutableError(") && out.contains("NonOpenChainError(eventName=up)"));
		expect(out, "> states", "states M0 {INITIALISATION=Open, up=Closed}", "states M1 {INITIALISATION=Open, up=Open}");
	}

	/** Closing tells the listeners and drops the animation, though the history still listens; a new open builds anew. */
	@Test
	public void j12ClosingRemovesTheAnimation() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("jobs"), "open a M1 0 5", "history", "close a", "open a M1 0 5");
		expect(out, "[manager] created a", "> close a", "[manager] removed a", "close a: released, animation gone",
				"> open a M1 0 5", "[manager] created a", "open a: built, models M1 M0, contexts C0 C1");
	}

	/**
	 * The defaults (initializer): strict guards, so M0's go is evaluated though M1's is closed; no break on a wrong
	 * guard, so jump goes on to ask for lim. The page and the preference node change both for the next build.
	 */
	@Test
	public void j13BuilderPreferencesApplyToTheNextBuild() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("guards"), "open a M1 0 5", "fire M1 INITIALISATION", "states",
				"page builder org.dranolix.eclipseBuilder.guardMode=false",
				"pref org.dranolix.eclipseBuilder org.dranolix.eclipseBuilder.breakOnWrongGuard true", "open b M1 0 5",
				"fire M1 INITIALISATION", "states");
		expect(out, "> states", "states M0 {INITIALISATION=Open, go=Open}",
				"states M1 {INITIALISATION=Open, go=Closed, jump=Closed [ValuationNeeded()]}",
				"page builder org.dranolix.eclipseBuilder.guardMode=false: ok", "open b: built, models M1 M0, contexts C",
				"> states", "states M0 {INITIALISATION=Open, go=Closed}", "states M1 {INITIALISATION=Open, go=Closed, jump=Closed}");
	}

	@Test
	public void j17DelayManipulationReadsAnExecutorsValue() throws Exception {
		String out = ExampleRun.run(ExampleRun.model("jobs"), "delay Clock clock");
		expect(out, "> delay Clock clock", "delay Clock clock = clock");
	}

	@Test
	public void j18ExportCreatesTheFolder() throws Exception {
		File model = ExampleRun.model("jobs");
		File folder = new File(model, "export");
		String out = ExampleRun.run(model, "export " + folder);
		expect(out, "export " + folder + ": folder exists");
		assertTrue(folder.isDirectory());
	}

	// ---- helpers ----

	/** Each line is printed, whole, after the one before it. */
	private static void expect(String out, String... lines) {
		List<String> printed = Arrays.asList(out.split("\n"));
		int at = 0;
		for (String l : lines) {
			int i = printed.subList(at, printed.size()).indexOf(l);
			assertTrue("\"" + l + "\" not printed after line " + at + " of\n" + out, i >= 0);
			at += i + 1;
		}
	}

	private static int count(String out, String line) {
		int n = 0;
		for (String l : out.split("\n")) {
			n += l.equals(line) ? 1 : 0;
		}
		return n;
	}

	/** The user's edit of a component file of the model folder. */
	private static void edit(File model, String component, String from, String to) {
		try {
			Path f = new File(model, component + ".xml").toPath();
			String text = Files.readString(f, StandardCharsets.UTF_8);
			assertTrue(text.contains(from));
			Files.writeString(f, text.replace(from, to), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
