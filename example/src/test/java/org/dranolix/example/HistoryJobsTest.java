package org.dranolix.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * J14-J16 through the example, then the rules they rest on: the merge of the oldest steps and the complete state
 * rebuilt for a jump. The demo model is used without its executor, so that no tick adds steps of its own.
 */
public class HistoryJobsTest {

	/** The history is made (its initial state holds the context's values) before the machine is initialised. */
	private static final String[] START = { "open demo M1 -5 20",
			"value Ctx S={s1, ‥ , s3}; COLOUR={red, green}; top=10; first=s2", "history", "fire M1 INITIALISATION" };

	@Test
	public void j14RecordsEachChangeAndMergesTheOldestStepsWhenFull() throws Exception {
		String out = run(model(), "fire-with inc q=1", "fire-with inc q=2", "history",
				"page history org.dranolix.history.history_size=5", "fire-with inc q=3", "fire-with inc q=1", "history",
				"goto 0", "show M1 x", "show Ctx top");
		expect(out, "history", "history demo: 4 steps", "history", "  0 Initial state", "history", "  1 INITIALISATION",
				"history", "  2 inc", "history", "* 3 inc",
				"page history org.dranolix.history.history_size=5", "page history org.dranolix.history.history_size=5: ok",
				"history", "history demo: 5 steps", "history", "  0 Initial state", "history", "  1 inc", "history", "* 4 inc",
				// INITIALISATION was merged into the initial state, which had no x yet
				"goto 0", "goto 0: Initial state", "show M1 x", "show M1 x = 0", "show Ctx top", "show Ctx top = 10");
	}

	@Test
	public void j15StepsForwardJumpsBackAndDropsTheStepsAheadOnANewChange() throws Exception {
		String out = run(model(), "fire-with inc q=1", "fire-with inc q=2", "goto 1", "show M1 x", "step", "show M1 x",
				"fire-with inc q=3", "history", "step");
		expect(out, "goto 1", "goto 1: INITIALISATION", "show M1 x", "show M1 x = 0", "step", "step: done", "show M1 x",
				"show M1 x = 1", "history", "history demo: 4 steps", "history", "* 3 inc", "step", "step: not enabled");
	}

	@Test
	public void j16SavesTheAnimationOnce() throws Exception {
		File model = model();
		String out = run(model, "save demo-animation", "save other");
		expect(out, "save demo-animation", "save: dialog answered demo-animation, file demo-animation.dranolix",
				"save other", "save: no dialog, file demo-animation.dranolix");
		String saved = Files.readString(new File(model, "demo-animation.dranolix").toPath(), StandardCharsets.UTF_8);
		// each value as a valuation takes it: y holds an element of S
		assertTrue(saved, saved.contains("machine=\"M1\"") && saved.contains("M1.x=\"0\"") && saved.contains("Ctx.top=\"10\"")
				&& saved.contains("M1.y=\"s2\""));
		assertFalse(new File(model, "other.dranolix").exists());
	}

	/**
	 * A jump takes each component's values from the newest step that holds them: the step's own primed keys, the
	 * earlier steps for what it lacks (c from INITIALISATION), the unprimed initial state for the context.
	 */
	@Test
	public void aJumpRestoresEveryComponentFromTheStepsBeforeIt() throws Exception {
		String out = run(model(), "show M1 c", "fire-with inc q=2", "value Ctx top=15", "fire M1 paint",
				"fire-with inc q=1", "goto 2", "show M1 x", "show M1 c", "show Ctx top", "history");
		String c = block(out, "show M1 c").trim();
		expect(out, "goto 2", "goto 2: inc", "show M1 x", "show M1 x = 2", "show M1 c", c, "show Ctx top", "show Ctx top = 10",
				"history", "  3 Valuation");
		// values print as their expressions: elements and carrier sets by name
		assertTrue(out, out.contains("[demo]   delta Ctx {COLOUR'={red, green}, S'=s1 ‥ s3, first'=s2, top'=10}")
				&& c.matches("show M1 c = (red|green)") && !out.contains("@"));
	}

	/** Merged steps keep the values of every component, a context's included. */
	@Test
	public void mergingKeepsTheValuesOfEveryComponent() throws Exception {
		String out = run(model(), "pref org.dranolix.history org.dranolix.history.history_size 5", "value Ctx top=15",
				"fire-with inc q=2", "fire-with inc q=1", "fire-with inc q=3", "fire-with inc q=1", "history", "goto 0",
				"show M1 x", "show Ctx top");
		expect(out, "history", "history demo: 5 steps", "history", "  1 inc", "goto 0", "goto 0: Initial state",
				"show M1 x", "show M1 x = 0", "show Ctx top", "show Ctx top = 15");
	}

	/**
	 * A size set below the count while an early step is current (set on the preference node, so the new value is
	 * text): the current step is merged into the initial state and stays current, the newest steps go.
	 */
	@Test
	public void aSizeLoweredBelowTheCountKeepsTheCurrentStep() throws Exception {
		String out = run(model(), "fire-with inc q=1", "fire-with inc q=2", "fire-with inc q=3", "goto 1",
				"pref org.dranolix.history org.dranolix.history.history_size 3", "history", "step", "show M1 x",
				"fire-with inc q=2", "history", "goto 0", "show M1 x");
		expect(out, "history", "history demo: 3 steps", "history", "* 0 Initial state", "history", "  2 inc",
				"step", "step: done", "show M1 x", "show M1 x = 1",
				"history", "history demo: 3 steps", "history", "  0 Initial state", "history", "* 2 inc",
				"goto 0", "goto 0: Initial state", "show M1 x", "show M1 x = 0");
	}

	// ---- helpers ----

	/** The demo model without its executor. */
	private static File model() throws Exception {
		File model = ExampleRun.model("demo");
		Path m1 = new File(model, "M1.xml").toPath();
		Files.writeString(m1, Files.readString(m1, StandardCharsets.UTF_8).replaceAll(
				"(?s)\\s*<org.dranolix.eventsexecutor.executor.*</org.dranolix.eventsexecutor.executor>", ""),
				StandardCharsets.UTF_8);
		return model;
	}

	private static String run(File model, String... commands) throws Exception {
		List<String> script = new ArrayList<String>(Arrays.asList(START));
		script.addAll(Arrays.asList(commands));
		return ExampleRun.run(model, script.toArray(new String[0]));
	}

	/** Each command's echo ("> command") followed by what it printed, notifications ("[...]") left out. */
	private static List<String[]> blocks(String out) {
		List<String[]> result = new ArrayList<String[]>();
		for (String line : out.split("\n")) {
			if (line.startsWith("> ")) {
				result.add(new String[] { line.substring(2), "" });
			} else if (!result.isEmpty() && !line.startsWith("[")) {
				result.get(result.size() - 1)[1] += line + "\n";
			}
		}
		return result;
	}

	/** What the first run of that command after the start printed. */
	private static String block(String out, String command) {
		List<String[]> blocks = blocks(out);
		for (int i = START.length; i < blocks.size(); i++) {
			if (blocks.get(i)[0].equals(command)) {
				return blocks.get(i)[1];
			}
		}
		throw new AssertionError("no " + command + " in\n" + out);
	}

	/**
	 * Pairs of a command and a line it must print, in the order of the script: a pair with the previous pair's
	 * command looks at the same run of it, another takes the next run of its command.
	 */
	private static void expect(String out, String... pairs) {
		List<String[]> blocks = blocks(out);
		int at = START.length - 1;
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (i == 0 || !pairs[i - 2].equals(pairs[i])) {
				do {
					at++;
					assertTrue("no further " + pairs[i] + " in\n" + out, at < blocks.size());
				} while (!blocks.get(at)[0].equals(pairs[i]));
			}
			assertTrue("\"" + pairs[i + 1] + "\" not printed by " + pairs[i] + ":\n" + blocks.get(at)[1],
					Arrays.asList(blocks.get(at)[1].split("\n")).contains(pairs[i + 1]));
		}
	}
}
