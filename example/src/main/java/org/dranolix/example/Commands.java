/*
 * The example's command interpreter, run inside the framework by Launcher once every bundle is started. It opens a
 * model folder with the platform stand-in, then reads commands, one a line, from a script file or standard input,
 * and makes for each the one call that the platform or its user would make, printing what comes back and every
 * notification its clients receive. A bad command or argument prints one error line and the run goes on.
 * Lines starting with # and blank lines are skipped; each command is echoed after "> ".
 */
package org.dranolix.example;

import com.talvavio.predicateB.expression.base.IExpression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IAnimationClient;
import org.dranolix.core.animation.IChangeStateDescriptor;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.animation.IExpressionObserverClient;
import org.dranolix.core.animation.IPredicateObserverClient;
import org.dranolix.core.animation.ExpressionObserver;
import org.dranolix.core.animation.InvariantDescriptor;
import org.dranolix.core.animation.PredicateObserver;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.dranolix.core.result.errors.AnimASTProblem;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.dranolix.eclipseBuilder.AnimationManager;
import org.dranolix.eclipseBuilder.IAnimationManagerListener;
import org.dranolix.eventsexecutor.DelayManipulation;
import org.dranolix.eventsexecutor.IEventExecutor;
import org.dranolix.export.AnimationExporter;
import org.dranolix.history.Activator;
import org.dranolix.history.views.AnimationHistory;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.AndExpression;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.ISourceProviderListener;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.services.IServiceLocator;
import org.gallavan.core.Components;
import org.gallavan.core.ISCMachineRoot;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

/**
 * Holds the per-run state that commands share: clients and observer clients by key, handler
 * instances by command id, the source provider built at start, and the name of the animation that
 * most commands act on.
 */
public class Commands {

	private static final String CURRENT_HISTORY = "org.dranolix.history.currentHistory";
	private static final String STEP_COMMAND = "org.dranolix.history.executeStep";
	private static final String SAVE_COMMAND = "org.dranolix.history.save";
	/**
	 * Autoflushing UTF-8 stream on the process's standard output; both print methods lock on it,
	 * so a block printed by one caller is not split by lines from another thread.
	 */
	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	/**
	 * Keyed by animation name; a client enters only after a successful open, and a later open of
	 * the same name passes the same client back to the manager.
	 */
	private final Map<String, Client> clients = new HashMap<String, Client>();
	/**
	 * Keys are either a bare kind such as "watch", from watcher, or "kind animation component",
	 * from subscribe, so both kinds of entry share this map.
	 */
	private final Map<String, Watcher> watchers = new HashMap<String, Watcher>();
	/**
	 * Keyed by commandId, so each handler class is instantiated once and keeps its state between
	 * step or save commands.
	 */
	private final Map<String, IHandler> handlers = new HashMap<String, IHandler>();
	private final Ui ui = new Ui();
	private ISourceProvider provider;
	/**
	 * Set by a successful open and cleared only by closing that same name; anim and history fail
	 * while it is null.
	 */
	private String current;

	/** args: model folder, then an optional script file (standard input otherwise). */
	public static void run(String[] args) throws Exception {
		new Commands().start(args);
	}

	private void start(String[] args) throws Exception {
		// Registered before any command runs, so every animation created or removed later is
		// printed.
		AnimationManager.addAnimationManagerListener(new IAnimationManagerListener() {
			@Override
			public void animationCreated(String name) {
				print("[manager] created " + name);
			}

			@Override
			public void animationRemoved(String name) {
				print("[manager] removed " + name);
			}
		});
		// what the workbench does at start for the org.eclipse.ui.services contribution
		IConfigurationElement services = element("org.eclipse.ui.services", "provider", "org.dranolix.history.AbstractSourceProvider");
		// The provider must exist before the first command, because context reads its current
		// state for the history variable.
		provider = (ISourceProvider) services.createExecutableExtension("provider");
		((org.eclipse.ui.AbstractSourceProvider) provider).initialize(new IServiceLocator() {
			@Override
			public <T> T getService(Class<T> api) {
				return null;
			}

			@Override
			public boolean hasService(Class<?> api) {
				return false;
			}
		});
		provider.addSourceProviderListener(new ISourceProviderListener() {
			@Override
			public void sourceChanged(int priority, String name, Object value) {
				// A history value is shown by its animation's name; any other value, null
				// included, is shown through string concatenation.
				print("[source] " + name + " = " + (value instanceof AnimationHistory ? ((AnimationHistory) value).getAnimation().getName() : value));
			}

			@Override
			@SuppressWarnings("rawtypes")
			public void sourceChanged(int priority, Map values) {
				// The map form is printed one entry at a time through the single-variable form
				// above.
				for (Object e : values.entrySet()) {
					Map.Entry<?, ?> en = (Map.Entry<?, ?>) e;
					sourceChanged(priority, String.valueOf(en.getKey()), en.getValue());
				}
			}
		});

		openModels(new File(args[0]));
		// With no script argument, commands come from standard input; the try block closes
		// whichever stream is used.
		InputStream in = args.length > 1 ? new FileInputStream(args[1]) : System.in;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				// Trimming first means indented comment lines and lines of spaces are also
				// skipped.
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				print("> " + line);
				try {
					command(line);
				} catch (ExecutionException e) {
					print("error: " + Show.item(e.getCause(), 0));
				} catch (Throwable e) {
					print("error: " + Show.item(e, 0));
				}
			}
		}
	}

	private void command(String line) throws Exception {
		// The verb is split off once, and the remaining text is then split into words. The value,
		// fire-with and watch commands split the remaining text again into two parts, so their
		// last argument keeps its spaces. For example, "value M x = 1; y = 2" gives component M
		// and text "x = 1; y = 2".
		String[] w = line.split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		// An empty remainder gives zero words. Splitting "" would give one empty word, which would
		// wrongly satisfy a one-argument check.
		String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (w[0]) {
		case "open": {
			args(a, 4, "open <anim> <machine> <minInt> <maxInt>");
			Client c = clients.containsKey(a[0]) ? clients.get(a[0]) : new Client(a[0]);
			// The two bounds are parsed here; a non-number throws NumberFormatException, which the
			// loop prints as an error line.
			BuilderResult<RodinDBException, IBuilderResultVisitor> r = AnimationManager.getAnimation(a[0], c, machine(a[1]),
					Integer.parseInt(a[2]), Integer.parseInt(a[3]));
			if (r.isSuccess()) {
				// On failure nothing is stored, so current still names the previously opened
				// animation.
				clients.put(a[0], c);
				current = a[0];
				IAnimation an = r.getAnimation();
				// isCreated tells a freshly built animation from one the manager already held
				// under this name.
				print("open " + a[0] + ": " + (r.isCreated() ? "built" : "reused") + ", models " + list(an.getAnimationModelNames())
						+ ", contexts " + list(an.getContextNames()));
			} else {
				print("open " + a[0] + ": " + Show.result(r));
			}
			break;
		}
		case "value": {
			String[] p = rest.split("\\s+", 2);
			args(p, 2, "value <component> <n>=<text>; ...");
			// get waits at most 60 seconds for the engine's future; a timeout reaches the loop as
			// an error line.
			print("value: " + Show.result(get(anim().applyValuation(p[0], valuation(p[1])))));
			break;
		}
		case "fire":
			args(a, 2, "fire <component> <event>");
			print("fire " + a[0] + " " + a[1] + ": " + Show.result(get(anim().executeEvent(a[0], a[1]))));
			break;
		case "fire-with": {
			String[] p = rest.split("\\s+", 2);
			args(p, 2, "fire-with <event> <n>=<text>; ...");
			print("fire-with " + p[0] + ": " + Show.result(get(anim().executeEventWithParam(p[0], valuation(p[1])))));
			break;
		}
		case "random":
			print("random: " + Show.result(get(anim().executeRandomEvent())));
			break;
		case "states":
			for (String s : Show.states(get(anim().getEventStates()))) {
				print("states " + s);
			}
			break;
		case "show":
			args(a, 2, "show <component> <identifier>");
			Object v = anim().getValue(a[0], a[1]);
			// A null value prints "no value" instead of "null".
			print("show " + a[0] + " " + a[1] + (v == null ? ": no value" : " = " + Show.value(v)));
			break;
		case "watch":
			watch(rest);
			break;
		case "invariants": {
			args(a, 1, "invariants <component>");
			IAnimation an = anim();
			List<String> lines = new ArrayList<String>();
			for (InvariantDescriptor d : an.getInvariantDescriptors(a[0])) {
				lines.add("  " + d.getLabel() + ": " + d.getPredicate());
			}
			// Sorting the label lines keeps the output independent of the order the engine returns
			// descriptors in.
			Collections.sort(lines);
			print("invariants " + a[0] + ": " + lines.size());
			for (String l : lines) {
				print(l);
			}
			// After the listing, the component's predicate notifications are printed under kind
			// "inv"; subscribe adds at most one client per animation and component.
			subscribe(an, a[0], "inv");
			break;
		}
		case "invariant":
			args(a, 3, "invariant <component> <label> on|off");
			if (!a[2].equals("on") && !a[2].equals("off")) {
				throw new IllegalArgumentException("on or off expected, not " + a[2]);
			}
			anim().checkInvariant(a[0], a[1], a[2].equals("on"));
			print("invariant " + a[0] + " " + a[1] + " " + a[2]);
			break;
		case "glued": {
			args(a, 1, "glued <component>");
			IAnimation an = anim();
			// TreeSet sorts the glued variable names and drops duplicates.
			print("glued " + a[0] + ": " + new TreeSet<String>(an.getGluedVariable(a[0])));
			subscribe(an, a[0], "gluinv");
			break;
		}
		case "history": {
			AnimationHistory h = history();
			Object[] steps = h.getStep();
			print("history " + current + ": " + steps.length + " steps");
			for (int i = 0; i < steps.length; i++) {
				AnimationHistory.Step s = (AnimationHistory.Step) steps[i];
				// The printed index is the one goto takes, and "*" marks the step the history
				// reports as current.
				print((s.isCurrentStep() ? "* " : "  ") + i + " " + s.getDescription());
			}
			break;
		}
		case "goto": {
			args(a, 1, "goto <n>");
			Object[] steps = history().getStep();
			int n = Integer.parseInt(a[0]);
			// The index is checked against the step count, so goto 3 on a history of three steps
			// is rejected.
			if (n < 0 || n >= steps.length) {
				throw new IllegalArgumentException("no step " + n + " (" + steps.length + " steps)");
			}
			history().setCurrent((AnimationHistory.Step) steps[n]);
			print("goto " + n + ": " + ((AnimationHistory.Step) steps[n]).getDescription());
			break;
		}
		case "step":
			step();
			break;
		case "pref":
			args(a, 3, "pref <plugin> <key> <value>");
			// Writes into the instance-scope preference node named by the plugin argument; nothing
			// is read back here.
			InstanceScope.INSTANCE.getNode(a[0]).put(a[1], a[2]);
			print("pref " + a[0] + " " + a[1] + "=" + a[2]);
			break;
		case "page":
			page(a);
			break;
		case "save":
			save(a);
			break;
		case "reload":
			args(a, 1, "reload <component>");
			reload(a[0]);
			print("reload " + a[0]);
			break;
		case "wait":
			args(a, 1, "wait <ms>");
			// Pausing lets notifications from asynchronous work print before the next command's
			// echo.
			Thread.sleep(Long.parseLong(a[0]));
			break;
		case "delay":
			args(a, 2, "delay <machine> <executor identifier>");
			delay(a[0], a[1]);
			break;
		case "export":
			args(a, 1, "export <folder>");
			new AnimationExporter().createFolder(IPath.fromOSString(a[0]));
			// Success is judged only by whether the folder exists afterwards.
			print("export " + a[0] + ": " + (new File(a[0]).isDirectory() ? "folder exists" : "no folder"));
			break;
		case "close": {
			args(a, 1, "close <anim>");
			// The client is removed from the map before the manager is told, and an unknown name
			// throws before any manager call.
			Client c = clients.remove(a[0]);
			if (c == null) {
				throw new IllegalArgumentException("no client for " + a[0]);
			}
			AnimationManager.removeClient(a[0], c);
			// The manager is asked again, so the line shows whether removing this client also
			// dropped the animation.
			print("close " + a[0] + (AnimationManager.getDefault().getAnimation(a[0]) == null ? ": released, animation gone" : ": released"));
			if (a[0].equals(current)) {
				current = null;
			}
			break;
		}
		default:
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	/** watch <component> <formula>: a predicate observer, or an expression observer when the text is no predicate. */
	private void watch(String rest) {
		// Tries the text as a predicate first. Only when every registration error is an
		// AnimASTProblem is it retried as an expression; any other error is printed and ends the
		// command. A failure with an empty error list also goes on to the expression attempt.
		String[] p = rest.split("\\s+", 2);
		args(p, 2, "watch <component> <formula>");
		IAnimation an = anim();
		// One watcher of kind "watch" receives the notifications of every watch command.
		Watcher w = watcher("watch");
		PredicateObserver po = new PredicateObserver("watch", p[0], p[1]);
		po.setInternalName(p[1]);
		po.addClient(w);
		// The supplier gives the observer's description as "watch " followed by the formula.
		BuildFormulaResult<?, ?> r = an.registerPredObserver(po, p[0], p[1], () -> "watch " + p[1]);
		if (r.isSuccess()) {
			print("watch " + p[0] + " " + p[1] + ": predicate");
			// observe is called only after registration succeeds, for either observer kind.
			po.observe();
			return;
		}
		for (Object e : r.getErrors()) {
			if (!(e instanceof AnimASTProblem)) {
				print("watch " + p[0] + " " + p[1] + ": " + Show.result(r));
				return;
			}
		}
		ExpressionObserver eo = new ExpressionObserver("watch", p[0], p[1]);
		eo.setInternalName(p[1]);
		eo.addClient(w);
		r = an.registerExprObserver(eo, p[0], p[1], () -> "watch " + p[1]);
		print("watch " + p[0] + " " + p[1] + ": " + (r.isSuccess() ? "expression" : Show.result(r)));
		if (r.isSuccess()) {
			eo.observe();
		}
	}

	private void subscribe(IAnimation an, String component, String kind) {
		// For example, "inv A M" for the invariants of component M in animation A, so repeating
		// the command does not add a second client.
		String key = kind + " " + an.getName() + " " + component;
		if (!watchers.containsKey(key)) {
			Watcher w = new Watcher(kind);
			watchers.put(key, w);
			an.addPredicateObserverClient(component, w);
		}
	}

	/** The execute-step command as the workbench runs it: enabledWhen evaluated on the source provider's variable. */
	private void step() throws Exception {
		// Collects every child of the handler's enabledWhen elements into one AND expression and
		// evaluates it on a context holding only the history variable.
		IConfigurationElement h = element("org.eclipse.ui.handlers", "commandId", STEP_COMMAND);
		EvaluationContext ctx = context();
		AndExpression when = new AndExpression();
		for (IConfigurationElement e : h.getChildren("enabledWhen")) {
			for (IConfigurationElement c : e.getChildren()) {
				when.add(ExpressionConverter.getDefault().perform(c));
			}
		}
		// Any result other than TRUE, such as FALSE or NOT_LOADED, counts as disabled and the
		// handler is not run.
		if (when.evaluate(ctx) != EvaluationResult.TRUE) {
			print("step: not enabled");
			return;
		}
		// The handler gets no command and no trigger; the context passed as application context is
		// where it can find the history variable.
		handler(h).execute(new ExecutionEvent(null, Collections.emptyMap(), null, ctx));
		print("step: done");
	}

	private void save(String[] a) throws Exception {
		args(a, 1, "save <file>");
		IHandler h = handler(element("org.eclipse.ui.handlers", "commandId", SAVE_COMMAND));
		EvaluationContext ctx = context();
		// Besides the history variable, the save context carries the shell from ui under the
		// active-shell name.
		ctx.addVariable(ISources.ACTIVE_SHELL_NAME, ui.shell());
		// An exception from the handler is kept in this one-element array and rethrown once
		// answering returns, so it reaches the command loop like any other failure.
		Exception[] failure = new Exception[1];
		boolean answered = ui.answering(a[0], () -> {
			try {
				h.execute(new ExecutionEvent(null, Collections.emptyMap(), null, ctx));
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		// A file name is printed only when an animation is current and the manager returns a file
		// for it.
		IRodinFile f = current == null ? null : AnimationManager.getAnimationFile(current);
		print("save: " + (answered ? "dialog answered " + a[0] : "no dialog") + (f == null ? "" : ", file " + f.getElementName()));
	}

	/** What the model editor shows of an executor element through DelayManipulation. */
	private void delay(String machine, String identifier) throws RodinDBException {
		// Scans the machine root's executor children and reports the first whose identifier
		// matches; getValue and hasValue are called with null as their second argument.
		for (IEventExecutor e : machine(machine).getMachineRoot().getChildrenOfType(IEventExecutor.ELEMENT_TYPE)) {
			if (identifier.equals(e.getIdentifierString())) {
				DelayManipulation d = new DelayManipulation();
				print("delay " + machine + " " + identifier + " = " + d.getValue(e, null) + (d.hasValue(e, null) ? "" : " (no value)"));
				return;
			}
		}
		throw new IllegalArgumentException("no executor " + identifier + " in " + machine);
	}

	private void page(String[] a) throws Exception {
		args(a, 2, "page builder|history <key>=<value>");
		// Only "builder" and "history" map to a plugin id; any other word leaves plugin null, and
		// the check below rejects it.
		String plugin = a[0].equals("builder") ? AnimationManager.PLUGIN_ID : a[0].equals("history") ? Activator.PLUGIN_ID : null;
		int eq = a[1].indexOf('=');
		// eq is -1 when there is no '=' and 0 when the key is empty, so both are rejected.
		if (plugin == null || eq <= 0) {
			throw new IllegalArgumentException("page builder|history <key>=<value>");
		}
		IConfigurationElement el = null;
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.preferencePages")) {
			// The loop does not stop at a match, so the last page contributed by that plugin is
			// the one used.
			if (e.getContributor().getName().equals(plugin)) {
				el = e;
			}
		}
		if (el == null) {
			throw new IllegalArgumentException("no preference page from " + plugin);
		}
		IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) el.createExecutableExtension("class");
		page.init(null);
		// The text is split at its first '=', so "history a=b=c" sets key a to "b=c".
		print("page " + a[0] + " " + a[1] + ": " + ui.page((PreferencePage) page, a[1].substring(0, eq), a[1].substring(eq + 1)));
	}

	private EvaluationContext context() {
		// No parent context, and a fresh object as the default variable.
		EvaluationContext ctx = new EvaluationContext(null, new Object());
		Object h = provider.getCurrentState().get(CURRENT_HISTORY);
		// When the provider holds no history, the variable is set to the undefined marker instead
		// of being left out.
		ctx.addVariable(CURRENT_HISTORY, h == null ? IEvaluationContext.UNDEFINED_VARIABLE : h);
		return ctx;
	}

	private IHandler handler(IConfigurationElement e) throws CoreException {
		String command = e.getAttribute("commandId");
		if (!handlers.containsKey(command)) {
			// Created on first use from the element's class attribute and reused afterwards.
			handlers.put(command, (IHandler) e.createExecutableExtension("class"));
		}
		return handlers.get(command);
	}

	private static IConfigurationElement element(String point, String attribute, String value) {
		// Returns the first element whose attribute equals the value; if none does, it throws.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			if (value.equals(e.getAttribute(attribute))) {
				return e;
			}
		}
		throw new IllegalStateException("nothing on " + point + " with " + attribute + "=" + value);
	}

	private AnimationHistory history() {
		// Goes through anim, so a missing current animation fails here before any history lookup.
		String name = anim().getName();
		AnimationHistory h = Activator.getDefault().getAnimationHistory(name);
		if (h == null) {
			throw new IllegalStateException("no history for " + name);
		}
		return h;
	}

	private IAnimation anim() {
		// The manager is asked each time, so an animation removed through any client also makes
		// commands fail here.
		IAnimation an = current == null ? null : AnimationManager.getDefault().getAnimation(current);
		if (an == null) {
			throw new IllegalStateException("no animation open");
		}
		return an;
	}

	private Watcher watcher(String kind) {
		// Keyed by kind alone, so the same watcher is returned for every call with that kind.
		if (!watchers.containsKey(kind)) {
			watchers.put(kind, new Watcher(kind));
		}
		return watchers.get(kind);
	}

	private static <T> T get(Future<T> f) throws Exception {
		// A TimeoutException is not unwrapped by the loop and prints under its own name.
		return f.get(60, TimeUnit.SECONDS);
	}

	private static void args(String[] a, int n, String usage) {
		// Only the minimum count is checked; extra words are ignored.
		if (a.length < n) {
			throw new IllegalArgumentException("usage: " + usage);
		}
	}

	/** "n=text; m=text" in order; a ';' starts a new pair only when a name and '=' follow it. */
	static Map<String, String> valuation(String text) {
		// LinkedHashMap keeps pairs in text order; a repeated name replaces the value but keeps
		// its first position.
		Map<String, String> m = new LinkedHashMap<String, String>();
		// A single trailing ';' is dropped so it does not leave an empty last part.
		String t = text.trim().replaceFirst(";$", "");
		// The lookahead splits only at a ';' followed by a name and '='. So "x = 1; s = {a; b}; y
		// = 2" gives x -> "1", s -> "{a; b}", y -> "2", since " b}" has no '=' after a name.
		for (String part : t.split(";\\s*(?=[\\p{L}_][\\p{L}\\p{N}_']*\\s*=)")) {
			int eq = part.indexOf('=');
			// Empty text gives a single empty part and is rejected; so is a part that starts with
			// '='.
			if (eq <= 0) {
				throw new IllegalArgumentException("<name>=<text> expected, not " + part);
			}
			m.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		return m;
	}

	private static String list(Iterable<String> names) {
		List<String> l = new ArrayList<String>();
		for (String n : names) {
			l.add(n);
		}
		// Names are joined with single spaces in the order the engine gives them; nothing is
		// sorted.
		return String.join(" ", l);
	}

	static void print(String line) {
		synchronized (OUT) {
			OUT.println(line);
		}
	}

	private static void print(List<String> lines) {
		// The whole list is printed under one lock, so lines printed from elsewhere cannot fall
		// between them.
		synchronized (OUT) {
			for (String l : lines) {
				OUT.println(l);
			}
		}
	}

	/** Prints every notification of the animation it is registered with. */
	private static final class Client implements IAnimationClient {
		private final String name;

		Client(String name) {
			this.name = name;
		}

		@Override
		public void animationChangeState(List<IComponentDeltaState> changes,
				Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> states, IChangeStateDescriptor descriptor) {
			// All lines of one change are built first and printed as one block; Show sorts the
			// deltas and the states.
			List<String> lines = new ArrayList<String>();
			lines.add("[" + name + "] " + Show.change(descriptor));
			for (String d : Show.deltas(changes)) {
				lines.add("[" + name + "]   delta " + d);
			}
			for (String s : Show.states(states)) {
				lines.add("[" + name + "]   states " + s);
			}
			print(lines);
		}

		@Override
		public void modelChange(String model) {
			print("[" + name + "] model change " + model);
		}
	}

	/** Prints what observers of one kind (watch, inv, gluinv) send. */
	private static final class Watcher implements IExpressionObserverClient, IPredicateObserverClient {
		private final String kind;

		Watcher(String kind) {
			this.kind = kind;
		}

		@Override
		public String getKind() {
			return kind;
		}

		@Override
		public void valueChange(String component, String name, IExpression<?> prev, IExpression<?> cur) {
			// Only the new value is printed; prev is not used.
			print("[" + kind + "] " + component + " " + name + " = " + Show.value(cur));
		}

		@Override
		public void sendClosed(String component, String name) {
			print("[" + kind + "] " + component + " " + name + ": no value");
		}

		@Override
		public void sendError(String component, String name, Throwable t) {
			print("[" + kind + "] " + component + " " + name + ": error " + Show.item(t, 0));
		}

		@Override
		public void valueChange(String component, String name, ArrayList<IExpression<?>> removed, ArrayList<IExpression<?>> added) {
			// The set-valued form prints the removed and added lists as Show renders them.
			print("[" + kind + "] " + component + " " + name + ": removed " + Show.item(removed, 0) + " added " + Show.item(added, 0));
		}

		@Override
		public void predicateChange(String component, String name, Throwable t, boolean haswd, boolean value) {
			// "(wd false)" is added when haswd is false, and an error is added only when t is not
			// null.
			print("[" + kind + "] " + component + " " + name + " = " + value + (haswd ? "" : " (wd false)")
					+ (t == null ? "" : " error " + Show.item(t, 0)));
		}
	}

	// ---- the platform stand-in's entry points (stubs/platform): a folder is a project, "<component>.xml" a file ----

	private IRodinProject project;

	private void openModels(File folder) {
		// Every later machine lookup and reload goes through the project opened here.
		project = RodinCore.openProject(folder);
		print("project " + project.getElementName());
	}

	private ISCMachineRoot machine(String name) throws RodinDBException {
		// Looks the machine up by name in the opened project; delay and open depend on it.
		return Components.getSCMachineRoot(project, name);
	}

	private void reload(String component) throws RodinDBException {
		// Reloads the named component within the same opened project.
		RodinCore.reload(project, component);
	}
}
