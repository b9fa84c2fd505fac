/*
 * Turns a chain of Event-B model descriptors into an animation model. buildModels recurses to the
 * most abstract model first and then builds each refinement, so every model can link to its
 * abstraction and reuse contexts through one shared name-to-context map. For each model it adds
 * contexts (with their extended contexts, carrier sets and constants), then variables, plus an
 * equality observer for each variable kept from the abstraction, then events. For each event,
 * PredicateOrderer orders the guards to get iterators for the parameters, and then actions and
 * witnesses are built. Errors accumulate in the BuilderResult, and its isSuccess is checked
 * between steps to stop early.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.builder.IPredicateBuilder;
import com.talvavio.predicateB.builder.PredicateBuilderError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.predicate.basic.Equal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.dranolix.core.descriptor.IAbstractEventDescriptor;
import org.dranolix.core.descriptor.IActionDescriptor;
import org.dranolix.core.descriptor.IContextDescriptor;
import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IEventDescriptor;
import org.dranolix.core.descriptor.IModelDescriptor;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.dranolix.core.descriptor.IWitnessDescriptor;
import org.dranolix.core.internal.animation.Animation;
import org.dranolix.core.internal.builder.AssignmentBuilder;
import org.dranolix.core.internal.builder.IVarTable;
import org.dranolix.core.internal.builder.PredicateOrderer;
import org.dranolix.core.internal.builder.SimpleIteratorfactory;
import org.dranolix.core.internal.builder.VarTable;
import org.dranolix.core.internal.element.AnimationConcreteEvent;
import org.dranolix.core.internal.element.IAnimationEvent;
import org.dranolix.core.internal.element.IAnyAffectationIteratorProvider;
import org.dranolix.core.internal.element.Witness;
import org.dranolix.core.internal.element.action.IAnimationAction;
import org.dranolix.core.internal.element.component.AnimationContext;
import org.dranolix.core.internal.element.component.AnimationModel;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.gallavan.core.ast.Assignment;
import org.gallavan.core.ast.BecomesEqualTo;
import org.gallavan.core.ast.BecomesMemberOf;
import org.gallavan.core.ast.BecomesSuchThat;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.Predicate;

public class AnimationBuilder {
	/**
	 * Resolves identifiers by looking in the first table and falling back to the second, so names
	 * in the first table shadow same-named entries in the second.
	 */
	static public class MultiVarTable implements IVarTable {
		private final IVarTable anyVariables;
		private final IIdentTable<IVariable<?>> identTable;

		public MultiVarTable(IVarTable anyVariables, IIdentTable<IVariable<?>> identTable) {
			this.anyVariables = anyVariables;
			this.identTable = identTable;
		}

		/**
		 * Only a FreeIdentifier can reach the fallback, because the fallback is searched by name;
		 * any other identifier kind missing from the first table yields null.
		 */
		public IVariable<?> getVariable(Identifier ident) {
			IVariable<?> res = this.anyVariables.getVariable(ident);
			if (res == null && ident instanceof FreeIdentifier) {
				res = this.identTable.getNamedExpression(((FreeIdentifier) ident).getName());
			}
			return res;
		}

		public void clear() {
		}

		/**
		 * True when the name is present in either table.
		 */
		public boolean contains(String name) {
			if (!this.anyVariables.contains(name) && !this.identTable.contains(name)) {
				return false;
			}
			return true;
		}

		/**
		 * Uses the same first-table-wins order as getVariable, but by name, so it returns null
		 * only when neither table returns a variable.
		 */
		public IVariable<?> getNamedExpression(String name) {
			IVariable<?> res = this.anyVariables.getNamedExpression(name);
			if (res == null) {
				res = this.identTable.getNamedExpression(name);
			}
			return res;
		}

	}

	/**
	 * Every predicate built in this class goes through DranoLixPredicatBuilder, so INTEGER, NATURAL
	 * and NATURAL1 are always bounded by minInt and maxInt.
	 */
	public static IPredicateBuilder getPredicateBuilder(IIdentTable<?> table, int minInt, int maxInt) {
		return new DranoLixPredicatBuilder(table, minInt, maxInt);
	}

	public static boolean guard_strict = false;

	public static boolean DEBUG = false;

	/**
	 * Any Throwable raised while building, including the descriptor exception E, is printed and
	 * recorded in result, and then no animation is set. Otherwise the Animation receives the most
	 * concrete model and every context built along the way.
	 */
	public static <V extends IBuilderResultVisitor, E extends Exception> void buildAnimation(String name,
			String projectName, IModelDescriptor<E> base, BuilderResult<E, V> result,boolean breakOnWrong, int minInt, int maxInt) {

		// This map is shared across the whole refinement chain, so a context seen by several
		// models is built only once.
		HashMap<String, AnimationContext> ctxs = new HashMap<String, AnimationContext>();
		AnimationModel animModel = null;
		try {
			animModel = AnimationBuilder.buildModels(base, result, ctxs, minInt, maxInt);
		} catch (Throwable t) {
			t.printStackTrace();
			result.addException(t);
			return;
		}

		Animation<E> animation = new Animation<E>(name, projectName, animModel,
				ctxs,breakOnWrong,minInt, maxInt);
		result.setAnimation(animation);
	}

	/**
	 * Contexts already in builtContext are reused. A null from buildContext, which is returned
	 * when result fails after an extension step, is simply not added to the model.
	 */
	public static <V extends IBuilderResultVisitor, E extends Exception> void buildContextsOfModel(
			IModelDescriptor<E> base, AnimationModel model, HashMap<String, AnimationContext> builtContext,
			BuilderResult<E, V> result, int minInt, int maxInt) throws E {
		for (IContextDescriptor<E> sc : base.getContexts()) {
			String name = sc.getName();
			AnimationContext res = builtContext.get(name);
			if (res == null) {
				res = AnimationBuilder.buildContext(sc, result, builtContext, minInt, maxInt);
			}
			if (res != null) {
				model.addContext(res);
			}
		}
	}

	/**
	 * The new context is registered in builtContext before its extended contexts are visited, so a
	 * context reached again through another extension path is found rather than rebuilt. Extended
	 * contexts are linked before the context's own carrier sets and constants are added.
	 */
	private static <V extends IBuilderResultVisitor, E extends Exception> AnimationContext buildContext(
			IContextDescriptor<E> sc, BuilderResult<E, V> result,
			HashMap<String, AnimationContext> builtContext, int minInt, int maxInt) throws E {
		AnimationContext context =  new AnimationContext(sc.getOrigin(), sc.getName(),
				sc.getTypeEnv(), minInt, maxInt);
		builtContext.put(context.getName(), context);
		for (IContextDescriptor<E> ex : sc.getExtendedContext()) {
			String name = ex.getName();
			if (!builtContext.containsKey(name)) {
				buildContext(ex, result, builtContext, minInt, maxInt);
			}
			if (!result.isSuccess())
				return null;
			// The context is taken from the map rather than from the recursive call's return
			// value, so contexts built earlier are linked as well.
			context.addContext(builtContext.get(name));
		}

		for (IDataDescriptor<E> set : sc.getCarrierSets()) {
			context.addSet(set.getName(), set.getIdentifier());
		}

		for (IDataDescriptor<E> constant : sc.getConstants()) {
			context.addData(constant.getName(), constant.getIdentifier());
		}
		return context;
	}

	/**
	 * Recursion on getAbstractModel builds from the most abstract model downward; a null
	 * descriptor ends the recursion and means there is no abstraction. Each level returns null as
	 * soon as result reports failure.
	 */
	private static <V extends IBuilderResultVisitor, E extends Exception> AnimationModel buildModels(
			IModelDescriptor<E> current, BuilderResult<E, V> result, HashMap<String, AnimationContext> ctxs, int minInt,
			int maxInt) throws E {
		if (current == null)
			return null;

		AnimationModel absModel = AnimationBuilder.buildModels(current.getAbstractModel(), result, ctxs, minInt, maxInt);
		if (!result.isSuccess())
			return null;

		AnimationModel res = new AnimationModel(current.getOrigin(), current.getName(), absModel, current.getTypeEnv(),
				minInt, maxInt);

		AnimationBuilder.buildContextsOfModel(current, res, ctxs, result, minInt, maxInt);
		if (!result.isSuccess())
			return null;

		// Variables are registered on res before buildModelEvents runs, and that method builds
		// guards and actions against res's global identifier table.
		AnimationBuilder.buildVariableModel(current, absModel, res);
		AnimationBuilder.buildModelInvariant(current, result, res, minInt, maxInt);
		AnimationBuilder.buildModelEvents(current, result, absModel, res, minInt, maxInt);

		return res;
	}

	/**
	 * For a variable that also exists in the abstract model, adds an observer of kind "gluinv"
	 * holding the predicate concrete = abstract, labelled with the variable name. For example, a
	 * variable x kept by a refinement yields the text "x=x", which ties the x of the concrete
	 * model to the x of the abstract model.
	 */
	private static <E extends Exception> void buildVariableModel(IModelDescriptor<E> current,
			AnimationModel absModel, AnimationModel res) throws E {
		for (IDataDescriptor<E> v : current.getVariables()) {
			res.addData(v.getName(), v.getIdentifier());
			if (absModel != null && absModel.getVariable(v.getName()) != null) {
				IVariable<?> concreteVar = res.getVariable(v.getName());
				IVariable<?> abstractVar = absModel.getVariable(v.getName());
				PredicateObserver predicateObs = new PredicateObserver("gluinv", res.getName(), v
						.getName() + "=" + v.getName());
				predicateObs.setInternalName(v.getName());
				predicateObs
						.setData(new Equal((IExpression) concreteVar, (IExpression) abstractVar));
				predicateObs.setLabel(v.getName());
				res.add(predicateObs);
			}
		}

	}

	/**
	 * Builds one observer per invariant, each with a fresh predicate builder over the model's
	 * global table. If the build reports errors, the observer keeps null data and the errors go to
	 * result; otherwise the built predicate is stored. Every observer is marked as disconnected.
	 */
	private static <V extends IBuilderResultVisitor, E extends Exception> void buildModelInvariant(
			IModelDescriptor<E> current, BuilderResult<E, V> result, AnimationModel res, int minInt,
			int maxInt) throws E {
		IIdentTable<IVariable<?>> globIdentTable = res.getGlobIdentTable();
		for (IPredicateDescriptor<E> pD : current.getInvariants()) {
			Predicate pred = pD.getPredicate();
			IPredicateBuilder builder = AnimationBuilder.getPredicateBuilder(globIdentTable, minInt, maxInt);
			builder.createPredicate(pred, globIdentTable);
			Vector<PredicateBuilderError> err = builder.getErrors();
			PredicateObserver predicateObs = new PredicateObserver("inv", res.getName(), pD.getPredicate().toString());
			predicateObs.setInternalName(pD.getInternalName());
			predicateObs.setLabel(pD.getLabel());
			res.add(predicateObs);
			predicateObs.setDisconected(true);
			if (err.size() != 0) {
				predicateObs.setData(null);
				result.addInvariantBuilderError(err, pD.getOrigin());
			} else {
				predicateObs.setData(builder.getPredicate());
			}
		}
	}

	/**
	 * Abstractions are looked up by name in the already-built abstract model, which is why
	 * buildModels builds the abstract model before this method is called.
	 */
	public static <V extends IBuilderResultVisitor, E extends Exception> void buildModelEvents(
			IModelDescriptor<E> current, BuilderResult<E, V> result, AnimationModel absModel,
			AnimationModel res, int minInt, int maxInt) throws E {
		for (IEventDescriptor<E> event : current.getEvents()) {
			Map<String, IAnimationEvent> abstractions = new HashMap<String, IAnimationEvent>();
			for (IAbstractEventDescriptor<E> abs : event.getAbstraction()) {
				String name = abs.getName();
				abstractions.put(name, absModel.getEvent(name));
			}
			AnimationConcreteEvent e = new AnimationConcreteEvent(event.getName(),
					res, abstractions, res.getGlobIdentTable(), minInt, maxInt);
			AnimationBuilder.buildEvent(event, e, res.getGlobIdentTable(), res.getName(), result, minInt,
					maxInt);
			// The event is added to the model only after its guards, actions and witnesses have
			// been processed.
			res.addEvent(e);
		}
	}

	/**
	 * PredicateOrderer receives all guards, with the event parameters as the identifiers to
	 * determine. Only when it succeeds are the solver iterators, global guard, actions and
	 * witnesses built; otherwise result records that the parameters cannot be determined.
	 */
	public static <V extends IBuilderResultVisitor, E extends Exception> void buildEvent(IEventDescriptor<E> event,
			AnimationConcreteEvent evt, IIdentTable<IVariable<?>> identTable, String componentName,
			BuilderResult<E, V> result, int minInt, int maxInt) throws E {
		AnimationBuilder.addDependencies(event, evt, identTable);

		Set<Identifier> toDetermine = new HashSet<Identifier>();
		for (IDataDescriptor<E> var : event.getVariables()) {
			FreeIdentifier identifier = var.getIdentifier();
			evt.addAnyVariable(var.getName(), identifier);
			toDetermine.add(identifier);
		}
		ArrayList<Predicate> guards = new ArrayList<Predicate>();
		for (IPredicateDescriptor<E> g : event.getGuards()) {
			guards.add(g.getPredicate());
		}
		PredicateOrderer po = new PredicateOrderer(guards.toArray(new Predicate[guards.size()]), toDetermine);
		po.build();

		if (po.isSuccess()) {
			IVarTable table = evt.getTable();
			IPredicateBuilder builder = AnimationBuilder.getPredicateBuilder(table, minInt, maxInt);
			AnyIteratorProviderFactory fact = new AnyIteratorProviderFactory();
			// A failed iterator build stops here and leaves the event without a solver, global
			// guard, actions or witnesses.
			ArrayList<IAnyAffectationIteratorProvider<?>> providers = po.buildIterator(builder, table, null, fact, result,
					event.getOrigin());
			if (!result.isSuccess()) {
				return;
			}
			evt.setAnyGuardDescriptor(po.getExists());
			evt.setSolver(providers);
			evt.setGlobalGuard(po.buildConstraints(builder, table, null, result, event.getOrigin(),
					new GuardFactory()));
			// Actions are built against the same event table used for the guards. An action whose
			// assignment cannot be read yields null and is skipped.
			for (IActionDescriptor<E> act : event.getActions()) {
				IAnimationAction animationAction = AnimationBuilder.buildAction(act, table, result, minInt, maxInt);
				if (animationAction != null) {
					evt.add(animationAction);
				}
			}
			// Witnesses resolve names in the primed table first and then in the event table, so
			// primed names take precedence.
			IVarTable primIdentTable = evt.getPrimTable();
			for (IWitnessDescriptor<E> wit : event.getWitness()) {
				Witness<?> w = AnimationBuilder.buildWitness(event.getName(), wit, new MultiVarTable(primIdentTable,
						table), result, minInt, maxInt);
				if (w != null) {
					evt.addWitness(w);
				}
			}
		} else {
			result.cantDetermineAnyVariable(event.getOrigin());
		}

	}

	/**
	 * Collects every free identifier name used in guards and actions, drops the event's own
	 * parameters, and registers the remaining names known to identTable as dependencies of the
	 * event. For example, a guard x < p with parameter p and an action y := x + 1 give the
	 * dependency set {x}.
	 */
	private static <E extends Exception> void addDependencies(IEventDescriptor<E> event, AnimationConcreteEvent evt,
			IIdentTable<IVariable<?>> identTable) throws E {
		Set<String> anyVariableNames = new HashSet<String>();
		for (IDataDescriptor<E> var : event.getVariables()) {
			anyVariableNames.add(var.getName());
		}
		Set<String> refVariableNameGuard = new HashSet<String>();
		for (IPredicateDescriptor<E> g : event.getGuards()) {
			AnimationBuilder.addAllRefVariableName(refVariableNameGuard, g.getPredicate()
					.getFreeIdentifiers());
		}
		for (IActionDescriptor<E> a : event.getActions()) {
			AnimationBuilder.addAllRefVariableName(refVariableNameGuard, AnimationBuilder
					.getReferredIdentifier(a.getAssignment()));
		}
		refVariableNameGuard.removeAll(anyVariableNames);
		addReferredVariablesGuard(evt, refVariableNameGuard, identTable);

	}

	/**
	 * Only the right-hand side is collected: the free identifiers of every expression for
	 * becomes-equal-to, those of the set for becomes-member-of, and those of the condition for
	 * becomes-such-that. The assigned identifiers of the first two forms are not added. Any other
	 * tag gives an empty array, and duplicates are removed later by the caller's Set.
	 */
	private static FreeIdentifier[] getReferredIdentifier(Assignment assignment) {
		switch (assignment.getTag()) {

		case Formula.BECOMES_EQUAL_TO:
			ArrayList<FreeIdentifier> result = new ArrayList<FreeIdentifier>();
			for (Expression expression : ((BecomesEqualTo) assignment).getExpressions()) {
				result.addAll(Arrays.asList(expression.getFreeIdentifiers()));
			}
			return result.toArray(new FreeIdentifier[result.size()]);
		case Formula.BECOMES_MEMBER_OF:
			return ((BecomesMemberOf) assignment).getSet().getFreeIdentifiers();
		case Formula.BECOMES_SUCH_THAT:
			return ((BecomesSuchThat) assignment).getCondition().getFreeIdentifiers();

		}
		return new FreeIdentifier[0];
	}

	private static void addReferredVariablesGuard(AnimationConcreteEvent evt,
			Set<String> refVariableNameGuard, IIdentTable<IVariable<?>> identTable) {
		// A name that identTable does not know adds no dependency.
		for (String s : refVariableNameGuard) {
			IVariable<?> e = identTable.getNamedExpression(s);
			if (e != null) {
				evt.addDependency(e);
			}
			else {
				System.out.println("error");
			}
		}

	}

	private static <E extends Exception> void addAllRefVariableName(Set<String> refVariableName, FreeIdentifier[] freeIdentifiers) {
		for (FreeIdentifier id : freeIdentifiers){
			refVariableName.add(id.getName());
		}		
	}

	/**
	 * The witness identifier is the single unknown for PredicateOrderer. On success, a Witness is
	 * registered under its name in a local table that shadows locTable, the predicate is turned
	 * into iterators with a SimpleIteratorfactory, and those iterators are combined into the
	 * witness solver. Otherwise result records that the witness cannot be determined and null is
	 * returned.
	 */
	private static <V extends IBuilderResultVisitor, E extends Exception> Witness<?> buildWitness(String eventName,
			IWitnessDescriptor<E> wit, IVarTable locTable, BuilderResult<E, V> result, int minInt, int maxInt)
			throws E {
		Set<Identifier> toDetermine = new HashSet<Identifier>();
		toDetermine.add(wit.getIdentifier());
		PredicateOrderer po = new PredicateOrderer(wit.getPredicate(), toDetermine);
		po.build();
		if (po.isSuccess()) {
			Witness<?> w = new Witness<>(wit.getLabel(), wit.getOrigin(), wit.getIdentifier());
			VarTable locVarTable = new VarTable();
			locVarTable.add(w.getName(), w);
			IVarTable idents = new MultiVarTable(locVarTable, locTable);
			ArrayList<IAffectationIteratorProvider<?>> iterators = po.buildIterator(AnimationBuilder.getPredicateBuilder(
					idents, minInt, maxInt), idents, null, new SimpleIteratorfactory(), result, wit.getOrigin());
			w.setSolver(po.computeIteratorProvider(iterators, new SimpleIteratorfactory(), false));
			return w;
		}
		result.canDetermineWitness(wit.getOrigin());
		return null;
	}

	/**
	 * Reading the assignment may throw; in that case the Throwable is recorded in result and null
	 * is returned, which buildEvent treats as no action. Otherwise AssignmentBuilder builds
	 * the action against identTable and its result is returned.
	 */
	public static <V extends IBuilderResultVisitor, E extends Exception> IAnimationAction buildAction(
			IActionDescriptor<E> act, IVarTable identTable, BuilderResult<E, V> result, int minInt, int maxInt) {
		Assignment assignment;
		try {
			assignment = act.getAssignment();
		} catch (Throwable t) {
			result.addException(t);
			return null;
		}
		AssignmentBuilder<V, E> assignmentBuilder = new AssignmentBuilder<V, E>(act.getOrigin(), assignment, identTable, result, act.getOrigin(), minInt, maxInt);
		assignmentBuilder.build();
		return assignmentBuilder.getResult();
	}

}
