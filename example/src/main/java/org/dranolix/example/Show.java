/*
 * Stable text forms of what the animation API hands back: deltas, event states, change descriptors, results and
 * their error items. Maps and sets are sorted; error items are shown by their getters, sorted by name; values as
 * the project renders them, by the text of IExpression.toExpression().
 */
package org.dranolix.example;

import com.talvavio.predicateB.expression.base.IExpression;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dranolix.core.animation.DirectValuationChange;
import org.dranolix.core.animation.EventChange;
import org.dranolix.core.animation.IChangeStateDescriptor;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.AResult;
import org.dranolix.core.result.state.EventStateResult;

final class Show {

	private Show() {
	}

	static String delta(IComponentDeltaState d) {
		TreeMap<String, String> values = new TreeMap<String, String>();
		for (Map.Entry<String, ?> e : d.getEntrySet()) {
			values.put(e.getKey(), value(e.getValue()));
		}
		return d.getComponentName() + " " + braces(values);
	}

	static List<String> deltas(Iterable<? extends IComponentDeltaState> deltas) {
		TreeMap<String, String> byComponent = new TreeMap<String, String>();
		int i = 0;
		for (IComponentDeltaState d : deltas) {
			byComponent.put(d.getComponentName() + "\u0000" + i++, delta(d));
		}
		return new ArrayList<String>(byComponent.values());
	}

	/** One line per component: its events with their states, sorted by event name. */
	static List<String> states(Map<String, ? extends List<? extends EventStateResult<?>>> states) {
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, ? extends List<? extends EventStateResult<?>>> e : new TreeMap<String, List<? extends EventStateResult<?>>>(states).entrySet()) {
			TreeMap<String, String> events = new TreeMap<String, String>();
			for (EventStateResult<?> r : e.getValue()) {
				String s = String.valueOf(r.getState());
				if (!r.isSuccess()) {
					s += " " + errors(r);
				}
				events.put(r.getEventName(), s);
			}
			lines.add(e.getKey() + " " + braces(events));
		}
		return lines;
	}

	static String change(IChangeStateDescriptor d) {
		if (d instanceof EventChange) {
			return "event " + braces(new TreeMap<String, String>(((EventChange) d).getEventNames()));
		}
		if (d instanceof DirectValuationChange) {
			return "valuation";
		}
		return d == null ? "null" : d.getClass().getSimpleName();
	}

	/** "ok", or the errors of a result. */
	static String result(AResult<?> r) {
		if (r == null) {
			return "no result";
		}
		return r.isSuccess() ? "ok" : "failed " + errors(r);
	}

	static String errors(AResult<?> r) {
		List<String> items = new ArrayList<String>();
		for (Object e : r.getErrors()) {
			items.add(item(e, 0));
		}
		return items.toString();
	}

	/** A value as text: an IExpression by its expression, anything else by toString. */
	static String value(Object v) {
		return v instanceof IExpression ? String.valueOf(((IExpression<?>) v).toExpression()) : String.valueOf(v);
	}

	private static String braces(Map<String, String> m) {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet()) {
			b.append(b.length() == 1 ? "" : ", ").append(e.getKey()).append('=').append(e.getValue());
		}
		return b.append('}').toString();
	}

	/** An error item (or any value met inside one) as text, going at most six levels deep. */
	static String item(Object o, int depth) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Enum) {
			return String.valueOf(o);
		}
		if (o instanceof Throwable) {
			Throwable t = (Throwable) o;
			return t.getClass().getSimpleName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
		}
		if (o instanceof IExpression) {
			return value(o);
		}
		if (o instanceof IOrigin) {
			return ((IOrigin) o).getDescription();
		}
		if (o instanceof IComponentDeltaState) {
			return delta((IComponentDeltaState) o);
		}
		if (o instanceof AResult && depth > 0 && ((AResult<?>) o).isSuccess()) {
			return "ok";
		}
		if (o instanceof Iterable) {
			List<String> items = new ArrayList<String>();
			for (Object e : (Iterable<?>) o) {
				items.add(item(e, depth + 1));
			}
			return items.toString();
		}
		if (o instanceof Map) {
			TreeMap<String, String> m = new TreeMap<String, String>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				m.put(String.valueOf(e.getKey()), item(e.getValue(), depth + 1));
			}
			return braces(m);
		}
		String pkg = o.getClass().getPackageName();
		if (!pkg.startsWith("org.dranolix.core")) {
			// values, identifiers and problems print themselves
			return String.valueOf(o);
		}
		if (!pkg.startsWith("org.dranolix.core.result")) {
			// engine objects (events, components) by their name
			Object name = getter(o, "getName");
			return name != null ? String.valueOf(name) : o.getClass().getSimpleName();
		}
		TreeMap<String, String> fields = new TreeMap<String, String>();
		if (depth < 6) {
			for (Method m : o.getClass().getMethods()) {
				String n = m.getName();
				if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && !n.equals("getClass")
						&& !n.equals("getWarning") && !n.equals("isSuccess") && (n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2)) {
					Object v = getter(o, n);
					String key = Character.toLowerCase(n.charAt(n.startsWith("is") ? 2 : 3)) + n.substring(n.startsWith("is") ? 3 : 4);
					fields.put(key, item(v, depth + 1));
				}
			}
		}
		return o.getClass().getSimpleName() + braces(fields).replaceFirst("^\\{", "(").replaceFirst("\\}$", ")");
	}

	private static Object getter(Object o, String name) {
		try {
			Method m = o.getClass().getMethod(name);
			m.setAccessible(true);
			return m.invoke(o);
		} catch (Exception e) {
			return null;
		}
	}
}
