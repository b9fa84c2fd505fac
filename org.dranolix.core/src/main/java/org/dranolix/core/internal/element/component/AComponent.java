/*
 * Base for an animated component. It holds the component's own named variables, the contexts it
 * sees, and the observers built against its type environment. Name lookups try its own variables
 * first, then each context in the order it was added. Observers are registered only after their
 * formula builds, and are later fired, forced or given clients. removeVariable stashes the current
 * variables so that addData can reuse the same objects until clearVariable drops them. getDeltat
 * and createValuationDelta turn current or supplied values into a DeltaState.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.predicate.IPredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.animation.IObserver;
import org.dranolix.core.animation.IPredicateObserverClient;
import org.dranolix.core.animation.InvariantDescriptor;
import org.dranolix.core.animation.PredicateObserver;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Type;

public abstract class AComponent {

	protected final transient IOrigin origin;

	private final String name;

	private final ITypeEnvironment env;

	/**
	 * Insertion order decides which context answers first when two contexts expose the same name.
	 */
	protected final Map<String, AnimationContext> contexts = Collections
			.synchronizedMap(new LinkedHashMap<String, AnimationContext>());

	private final Set<IObserver<?, ?>> observers = Collections
			.synchronizedSet(new HashSet<IObserver<?, ?>>());

	/**
	 * The component's own variables; insertion order also fixes the order of entries in getDeltat.
	 */
	private final transient Map<String, IVariable<?>> datas = Collections
			.synchronizedMap(new LinkedHashMap<String, IVariable<?>>());

	/**
	 * Filled only by removeVariable and read only by addData.
	 */
	private Map<String, IVariable<?>> oldVariable = new HashMap<>();

	protected final int minInt;
	protected final int maxInt;

	protected AComponent(final IOrigin origine, final String name,
			final ITypeEnvironment env, final int minInt, final int maxInt) {
		this.origin = origine;
		this.name = name;
		this.env = env;
		this.minInt = minInt;
		this.maxInt = maxInt;
	}

	public String getName() {
		return this.name;
	}

	public abstract ITypeEnvironment getTypeEnv();

	/**
	 * The component's own variables win; otherwise the first context that knows the name decides.
	 */
	public boolean isAccessible(final String variableName) {
		boolean result = this.datas.containsKey(variableName);
		if (!result) {
			for (final AnimationContext ctx : this.contexts.values()) {
				result = ctx.isAccessible(variableName);
				if (result) {
					return true;
				}
			}
		}
		return result;
	}

	public IVariable<?> getAccessible(final String variableName) {
		IVariable<?> result = this.datas.get(variableName);
		if (result == null) {
			for (final AnimationContext ctx : this.contexts.values()) {
				result = ctx.getAccessible(variableName);
				if (result != null) {
					return result;
				}
			}
		}
		return result;
	}

	public abstract IIdentTable<IVariable<?>> getGlobIdentTable();

	/**
	 * Add observer on expression to the component
	 *
	 * @param expression
	 *            the expression (as a string)
	 * @param ori
	 *            the origine of the observation
	 * @param res
	 *            the result of the expression building
	 * @param observer
	 *            the observation
	 */
	public void registerExpressionObserver(final String expression,
			final IOrigin ori,
			final BuildFormulaResult<IExpression<?>, IBuildFormulaResultVisitor> res,
			final IObserver<?, IExpression<?>> observer) {
		// The observer gets its expression and is registered only if the build succeeds; on
		// failure the problem stays in res and the observer is dropped.
		FormulaBuilder.buildExpression(expression, ori, res, null, this.env,
				this.getGlobIdentTable(), this.minInt, this.maxInt);
		if (res.isSuccess()) {
			observer.setData(res.getData());
			this.observers.add(observer);
		}
	}

	/**
	 * Same flow as registerExpressionObserver, building a predicate instead of an expression.
	 */
	public void registerObserver(final String predicate, final IOrigin ori,
			final BuildFormulaResult<IPredicate, IBuildFormulaResultVisitor> res,
			final IObserver<?, IPredicate> observer) {
		FormulaBuilder.buildPredicate(predicate, ori, res, this.env,
				this.getGlobIdentTable(), this.minInt, this.maxInt);
		if (res.isSuccess()) {
			observer.setData(res.getData());
			this.observers.add(observer);
		}
	}

	public void add(final IObserver<?, ?> observer) {
		if (observer != null) {
			this.observers.add(observer);
		}
	}

	/**
	 * After removeVariable, addData("x", t) puts back the very same IVariable that was stashed
	 * under "x", ignoring t. Only names missing from the stash get a new Variable.
	 */
	public void addData(final String varName, final Expression type) {
		IVariable<?> v = this.oldVariable.get(varName);
		if (v == null) {
			v = new Variable(varName, type);
		}
		this.datas.put(varName, v);
	}

	public IVariable<?> getVariable(final String key) {
		return this.datas.get(key);
	}

	public Iterable<String> getIdentiferNames() {
		return this.datas.keySet();
	}

	public boolean containsVariable(final String varName) {
		return this.datas.containsKey(varName);
	}

	public void addContext(final AnimationContext ctx) {
		this.contexts.put(ctx.getName(), ctx);
	}

	public void fireObservers() {
		for (final IObserver<?, ?> o : this.observers) {
			try {
				// A failing observer is skipped, so the remaining ones still run.
				o.observe();
			} catch (final Throwable e) {
				// just jump the throwable.
			}
		}
	}

	public void addObserverClient(final IPredicateObserverClient clt) {
		for (@SuppressWarnings("rawtypes")
		final
		IObserver o : this.observers) {
			try {
				o.addClient(clt);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void removeObserver(final IPredicateObserverClient client) {
		for (final IObserver<?, ?> o : this.observers) {
			o.removeClient(client);
		}
	}

	public void forceObservation() {
		for (final IObserver<?, ?> o : this.observers) {
			o.forceObservation();
		}
	}

	protected void put(final String name, final IVariable<?> v) {
		this.datas.put(name, v);
	}

	/**
	 * A variable that is not closed is entered with a null value, so the delta always lists every
	 * own variable.
	 */
	public IComponentDeltaState getDeltat() {
		final DeltaState d = new DeltaState(this.name);

		for (final IVariable<?> v : this.datas.values()) {
			if (v.isClosed()) {
				d.add(v.getName(), v.getValue());
			} else {
				d.add(v.getName(), null);
			}
		}

		return d;
	}

	public Set<String> getPredicateLabels(final String kind) {
		final Set<String> result = new HashSet<>();

		for (final IObserver<?, ?> o : this.observers) {
			// Every observer whose kind equals the argument is cast to PredicateObserver, so that
			// kind must be used only by PredicateObserver instances.
			if (o.getKind().equals(kind)) {
				@SuppressWarnings("unchecked")
				final PredicateObserver p = (PredicateObserver) o;
				result.add(p.getLabel());
			}
		}

		return result;
	}

	public void setDisconectObserver(final String label, final boolean state) {
		for (final IObserver<?, ?> o : this.observers) {
			// Unlike the kind-based lookups, this checks the observer type first, and it updates
			// every observer carrying the label.
			if (o instanceof PredicateObserver
					&& label.equals(((PredicateObserver) o).getLabel())) {
				@SuppressWarnings("unchecked")
				final PredicateObserver p = (PredicateObserver) o;
				p.setDisconected(state);
			}
		}
	}

	public List<InvariantDescriptor> getPredicateDescriptor(final String kind) {
		final List<InvariantDescriptor> result = new ArrayList<>();

		for (final IObserver<?, ?> o : this.observers) {
			if (o.getKind().equals(kind)) {
				@SuppressWarnings("unchecked")
				final PredicateObserver p = (PredicateObserver) o;
				result.add(p.getInvariantDescriptor());
			}
		}
		return result;
	}

	public void removeVariable() {
		// The copy is taken before the clear, so the stash keeps the removed variables for
		// addData.
		this.oldVariable = new HashMap<>(this.datas);
		this.datas.clear();
	}

	public Set<String> getContextsName() {
		return this.contexts.keySet();
	}

	public void clearVariable() {
		this.oldVariable.clear();
	}

	public <V extends IValuationExecutionReasonVisitor> void createValuationDelta(
			final ValuationResult<V> result, final DeltaState delta,
			final Map<String, String> valuation) {

		for (final Map.Entry<String, String> e : valuation.entrySet()) {
			// A primed key such as "x'" becomes "x". Names that are not the component's own
			// variables are skipped, with no context lookup. The value is built with the
			// variable's type as the expected type.
			final String key = e.getKey().replace("'", "");
			final IVariable<?> v = this.getVariable(key);
			if (v == null) {
				continue;
			}
			final Type t = this.getTypeEnv().getType(v.getName());
			final BuildFormulaResult<IExpression<?>, V> buildR = new BuildFormulaResult<>();
			FormulaBuilder.buildExpression(e.getValue(), new IOrigin() {

				@Override
				public String getDescription() {
					return "Valuation of " + key;
				}
			}, buildR, t, this.getTypeEnv(), this.getGlobIdentTable(),
					this.minInt, this.maxInt);

			if (buildR.isSuccess()) {
				this.add(delta, key, buildR.getData());
			} else {
				result.addBuildFormulaProblem(key, buildR);
				// On the first build failure the problem is recorded and processing stops; entries
				// already added remain in delta.
				return;
			}
		}
	}

	protected void add(final DeltaState delta, final String name,
			final IExpression<?> e) {
		// The name is stored primed, so a value for "x" is entered as "x'".
		delta.add(name + "'", e);
	}

	public boolean isData(final String name) {
		return this.datas.containsKey(name);
	}

	protected ITypeEnvironment getBaseTypeEnv() {
		return this.env;
	}

}
