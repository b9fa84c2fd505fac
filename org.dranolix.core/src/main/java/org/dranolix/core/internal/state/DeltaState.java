/*
 * Records new values for one named component's variables, keyed by name, and writes them into that
 * component when applied. Entries arrive one at a time or are copied from another delta; a
 * repeated key keeps the last value. The domain and entry views expose the live map, not a copy.
 */
package org.dranolix.core.internal.state;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.internal.animation.IInternalDeltaState;
import org.dranolix.core.internal.element.component.AComponent;
import org.dranolix.core.internal.element.component.AnimationContext;
import org.dranolix.core.internal.element.component.AnimationModel;

public class DeltaState implements IInternalDeltaState {

	/**
	 * HashMap, so the order seen by toString and apply is unspecified, and null values are
	 * allowed.
	 */
	private final Map<String, IExpression<?>> valuation = new HashMap<String, IExpression<?>>();

	private final String componentName;

	public DeltaState(final String componentName) {
		this.componentName = componentName;
	}

	@Override
	public boolean contains(String varName) {
		return valuation.containsKey(varName);
	}

	@Override
	public Set<String> getDomain() {
		return valuation.keySet();
	}

	@Override
	public void add(String key, IExpression<?> e) {
		valuation.put(key, e);
	}

	@Override
	public IExpression<?> getValue(String varName) {
		return valuation.get(varName);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Entry<String, IExpression<?>> e : valuation.entrySet()) {
			String value;
			// A value whose toString throws is shown by the exception text, so one failing value
			// does not stop the listing.
			try {
				IExpression<?> expression = e.getValue();
				if (expression == null) {
					value = "null";
				} else {
					value = expression.toString();
				}
			} catch (Throwable t) {
				value = t.toString();
			}
			builder.append(" [" + e.getKey() + "-" + value + "]");
		}
		return builder.toString();
	}

	@Override
	public Set<Entry<String, IExpression<?>>> getEntrySet() {
		return valuation.entrySet();
	}

	public void addAll(IComponentDeltaState delta) {
		for (Entry<String, IExpression<?>> e : delta.getEntrySet()) {
			add(e.getKey(), e.getValue());
		}
	}

	@Override
	public int size() {
		return valuation.size();
	}

	@Override
	public String getComponentName() {
		return componentName;
	}

	@Override
	public void apply(Map<String, AnimationModel> models,
			Map<String, AnimationContext> ctxs) {
		// Models are searched before contexts; a name found in neither makes apply do nothing.
		AComponent c = models.get(componentName);
		if (c == null) {
			c = ctxs.get(componentName);
			if (c == null) {
				return;
			}
		}
		for (Entry<String, IExpression<?>> e : valuation.entrySet()) {
			final IExpression expr = e.getValue();
			// keys carry a one-character suffix after the variable name
			final IVariable<?> v = c.getVariable(e.getKey().substring(0, e.getKey().length() - 1));
			// Keys with no matching variable in the component are skipped.
			if (v != null) {
				v.setValue(expr);
			}
		}
	}

}
