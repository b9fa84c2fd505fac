package org.dranolix.eclipseBuilder.descriptor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dranolix.core.animation.AnimationBuilder;
import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IAnimationClient;
import org.dranolix.core.animation.IChangeStateDescriptor;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.animation.IPredicateObserverClient;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;
import org.gallavan.core.Components;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

import com.talvavio.predicateB.expression.base.IExpression;

/**
 * The test model (src/test/resources/model): context Ctx0 (set S, constant top), Ctx1 extending
 * it (set COLOUR, constant first), machine M0 (x, inc with parameter p, grow) and its refinement M1
 * (x, y, c, n; inc with witness p = q, jump, pair, paint, move).
 */
final class Models {

	private Models() {
	}

	static File folder() throws Exception {
		return new File(Models.class.getResource("/model").toURI());
	}

	static IAnimation build(IRodinProject project, String lastComponent, int minInt, int maxInt) throws RodinDBException {
		BuilderResult<RodinDBException, IBuilderResultVisitor> result = new BuilderResult<>(true);
		ModelDescriptor descriptor = new ModelDescriptor(Components.getSCMachineRoot(project, "M1"), lastComponent);
		AnimationBuilder.buildAnimation("test", "model", descriptor, result, false, minInt, maxInt);
		assertTrue(String.valueOf(result.getErrors()), result.isSuccess());
		return result.getAnimation();
	}

	static IAnimation build(String lastComponent) throws Exception {
		return build(RodinCore.openProject(folder()), lastComponent, -5, 20);
	}

	/** Values both contexts (S = {s1, s2, s3}, top = 10, COLOUR = {red, green}, first = s2). */
	static void valueContexts(IAnimation a) throws Exception {
		assertTrue(a.applyValuation("Ctx0", map("S", "{s1, ‥ , s3}", "top", "10")).get().isSuccess());
		assertTrue(a.applyValuation("Ctx1", map("COLOUR", "{red, green}", "first", "s2")).get().isSuccess());
	}

	/** Contexts valued and INITIALISATION fired. */
	static IAnimation started() throws Exception {
		IAnimation a = build(null);
		valueContexts(a);
		assertTrue(a.executeEvent("M1", "INITIALISATION").get().isSuccess());
		return a;
	}

	static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** The value as the notation prints it, or null when unvalued. */
	static String value(IAnimation a, String component, String id) {
		IExpression<?> e = a.getValue(component, id);
		return e == null ? null : e.toExpression().toString();
	}

	static int number(IAnimation a, String component, String id) {
		return Integer.parseInt(value(a, component, id).replace('−', '-'));
	}

	static <T> List<T> list(Iterable<T> items) {
		List<T> l = new ArrayList<>();
		for (T t : items) {
			l.add(t);
		}
		return l;
	}

	/** "event=State" for each event of the component, in the order given. */
	static List<String> states(Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> states, String component) {
		List<String> l = new ArrayList<>();
		for (EventStateResult<IEventStateResultVisitor> r : states.get(component)) {
			l.add(r.getEventName() + "=" + r.getState());
		}
		return l;
	}

	/** Records what an animation tells its client. */
	static final class Client implements IAnimationClient {
		final List<List<IComponentDeltaState>> deltas = new CopyOnWriteArrayList<>();
		final List<Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>>> states = new CopyOnWriteArrayList<>();
		final List<IChangeStateDescriptor> changes = new CopyOnWriteArrayList<>();
		final List<String> modelChanges = new CopyOnWriteArrayList<>();

		@Override
		public void animationChangeState(List<IComponentDeltaState> changes,
				Map<String, ArrayList<EventStateResult<IEventStateResultVisitor>>> enabledOperations,
				IChangeStateDescriptor descriptor) {
			this.deltas.add(changes);
			this.states.add(enabledOperations);
			this.changes.add(descriptor);
		}

		@Override
		public void modelChange(String name) {
			modelChanges.add(name);
		}

		/** The delta of that component in the last notification. */
		IComponentDeltaState lastDelta(String component) {
			for (IComponentDeltaState d : deltas.get(deltas.size() - 1)) {
				if (d.getComponentName().equals(component)) {
					return d;
				}
			}
			return null;
		}
	}

	/** Records "component label value" for each predicate report of its kind. */
	static final class Watcher implements IPredicateObserverClient {
		final String kind;
		final List<String> reports = new CopyOnWriteArrayList<>();

		Watcher(String kind) {
			this.kind = kind;
		}

		@Override
		public String getKind() {
			return kind;
		}

		@Override
		public void predicateChange(String componentName, String internalName, Throwable prev, boolean haswd, boolean value) {
			reports.add(componentName + " " + internalName + " " + value);
		}
	}
}
