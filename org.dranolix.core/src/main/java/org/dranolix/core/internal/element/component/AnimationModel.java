/*
 * Represents an animated model that owns named events and may refine another model, held in abs,
 * which points back through refinment. Identifier lookups through ModelTable fall back from this
 * model to its abstraction. The type environment combines the base environment with those of the
 * entries in contexts. Events sit in an insertion-ordered synchronized map and are exposed raw or
 * as lightweight descriptors, or relinked and cleared in bulk. applyDelta writes values from a
 * component delta into the matching variables.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dranolix.core.animation.IAnimationModel;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IAnimationEventDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.element.AnimationConcreteEvent;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.Type;

/**
 * Animation model representation
 * 
 */
public class AnimationModel extends AComponent implements IAnimationModel {

	/**
	 * Consults this model first and, when nothing is found and an abstraction exists, that
	 * abstraction's own accessible names; clear is unsupported.
	 */
	private class ModelTable implements IIdentTable<IVariable<?>> {

		public void clear() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean contains(String name) {
			boolean res = isAccessible(name);
			if (!res && abs != null) {
				res = abs.isAccessible(name);
			}
			return res;
		}

		@Override
		public IVariable<?> getNamedExpression(String name) {
			IVariable<?> res = getAccessible(name);
			if (res == null && abs != null) {
				res = abs.getAccessible(name);
			}
			return res;
		}

	}

	/**
	 * Read-only view over the base environment and then the contexts' environments; unlike the
	 * context view it adds no carrier sets, and every mutator or bulk query throws
	 * UnsupportedOperationException.
	 */
	public class ModelTypeEnvironment implements ITypeEnvironment {

		/**
		 * Merges each context's cloned environment into a clone of the base one, giving a mutable
		 * copy.
		 */
		@Override
		public ITypeEnvironment clone() {
			ITypeEnvironment result = getBaseTypeEnv().clone();
			for (AnimationContext c : contexts.values()) {
				result.addAll(c.getTypeEnv().clone());
			}
			return result;
		}

		@Override
		public void add(FreeIdentifier freeIdent) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addAll(ITypeEnvironment other) {
			throw new UnsupportedOperationException();
		}

		public void addAll(FreeIdentifier[] freeIdents) {
			throw new UnsupportedOperationException();
		}

		public void addGivenSet(String name) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addName(String name, Type type) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean contains(String name) {
			if (getBaseTypeEnv().contains(name)) {
				return true;
			}
			for (AnimationContext c : contexts.values()) {
				if (c.getTypeEnv().contains(name)) {
					return true;
				}
			}
			return false;
		}

		public boolean containsAll(ITypeEnvironment typenv) {
			throw new UnsupportedOperationException();
		}

		public ITypeEnvironment.IIterator getIterator() {
			throw new UnsupportedOperationException();
		}

		public Set<String> getNames() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Type getType(String name) {
			Type result = getBaseTypeEnv().getType(name);
			if (result != null) {
				return result;
			}
			for (AnimationContext c : contexts.values()) {
				result = c.getTypeEnv().getType(name);
				if (result != null) {
					return result;
				}
			}
			return null;
		}

		public boolean isEmpty() {
			throw new UnsupportedOperationException();
		}

		public FormulaFactory getFormulaFactory() {
			return FormulaFactory.getDefault();
		}

	}

	/**
	 * Acts as its own iterator over the events iterator taken at construction, so each instance
	 * can be traversed once; iterator() returns this.
	 */
	public class EventDescriptorColletion implements Iterable<IAnimationEventDescriptor>,
			Iterator<IAnimationEventDescriptor> {
		private final boolean			   base;
		private final Iterator<AnimationConcreteEvent> ite;

		public EventDescriptorColletion(boolean base) {
			this.base = base;
			ite = events.values().iterator();
		}

		@Override
		public Iterator<IAnimationEventDescriptor> iterator() {
			return this;
		}

		@Override
		public boolean hasNext() {
			return ite.hasNext();
		}

		@Override
		public IAnimationEventDescriptor next() {
			final AnimationConcreteEvent e = ite.next();
			// Wraps each event in a descriptor that forwards its name and guards; it reports
			// nondeterminism only when base is true and the event itself is, so with base false
			// every descriptor says false.
			return new IAnimationEventDescriptor() {

				@Override
				public String getName() {
					return e.getName();
				}

				@Override
				public boolean isUndeterministic() {
					if (!base || !e.isUndeterministic()) {
						return false;
					} else {
						return true;
					}
				}

				@Override
				public List<Predicate> getGuardPredicate() {
					return e.getGuardPredicate();
				}
			};
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Events keyed by name in insertion order; adding an event with an existing name replaces the
	 * earlier one.
	 */
	private final Map<String, AnimationConcreteEvent> events = Collections
			.synchronizedMap(new LinkedHashMap<String, AnimationConcreteEvent>());

	private final AnimationModel abs;

	private AnimationModel refinment;

	/**
	 * Linking to an abstraction also sets that abstraction's refinment to this model, overwriting
	 * any earlier back link.
	 */
	public AnimationModel(IOrigin origine, String name, AnimationModel abs, ITypeEnvironment env, int minInt, int maxInt) {
		super(origine, name, env, minInt, maxInt);
		this.abs = abs;
		if (abs != null) {
			abs.refinment = this;
		}
	}

	@Override
	public Iterable<String> getEvents() {
		return events.keySet();
	}

	public void addEvent(AnimationConcreteEvent event) {
		events.put(event.getName(), event);
	}

	public AnimationConcreteEvent getEvent(String eventName) {
		return events.get(eventName);
	}

	/**
	 * Copies each delta entry into the variable of the same name; names that getVariable does not
	 * resolve are skipped.
	 */
	public void applyDelta(IComponentDeltaState deltaState) {
		for (Map.Entry<String, IExpression<?>> e : deltaState.getEntrySet()) {
			IVariable var = getVariable(e.getKey());
			if (var != null) {
				var.setValue(e.getValue());
			}
		}
	}

	@Override
	public AnimationModel getAbstraction() {
		return abs;
	}

	public AnimationModel getRefinment() {
		return refinment;
	}

	public Iterable<AnimationConcreteEvent> getAnimationEvents() {
		return events.values();
	}

	@Override
	public IIdentTable<IVariable<?>> getGlobIdentTable() {
		return new ModelTable();
	}

	/**
	 * Destroys every event before emptying the map.
	 */
	public void clearEvents() {
		for(AnimationConcreteEvent e:events.values()) {
			e.destroy();
		}
		events.clear();
	}
	
	/**
	 * Relinks each event to the current abstraction, which is null for a model that has none.
	 */
	public void updateEvents() {
		for(AnimationConcreteEvent e:events.values()) {
			e.updateAbstractionLink(abs);
		}
	}

	/**
	 * base selects whether descriptors may report nondeterminism; see EventDescriptorColletion.
	 */
	public Iterable<IAnimationEventDescriptor> getEventDescriptor(boolean base) {
		return new EventDescriptorColletion(base);
	}

	@Override
	public ITypeEnvironment getTypeEnv() {
		return new ModelTypeEnvironment();
	}

}
