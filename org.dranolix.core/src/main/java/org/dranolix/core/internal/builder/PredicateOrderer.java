/*
 * Orders the conjuncts of a type-checked Event-B predicate so that the identifiers in a given set
 * can be enumerated one after another rather than searched blindly. createProxy wraps each
 * conjunct as an iterating candidate (membership or subset, equality) or a plain condition.
 * buildList then repeatedly picks a conjunct whose inputs are already known and makes it the
 * iterator for its identifiers. Conjuncts that cannot iterate become constraints of the iterator
 * chosen before them. synthesis groups iterators that share dependencies, and buildIterator turns
 * each group into an iterator provider through the supplied factory. build must run before any
 * getter or builder method, and it removes determined identifiers from the caller's set.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.builder.IPredicateBuilder;
import com.talvavio.predicateB.builder.LocalIdentTable;
import com.talvavio.predicateB.builder.PredicateBuilderError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.predicate.litteral.BTrue;
import com.talvavio.predicateB.predicate.propositionnal.Conjunction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.gallavan.core.ast.AssociativePredicate;
import org.gallavan.core.ast.AtomicExpression;
import org.gallavan.core.ast.BinaryExpression;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.LiteralPredicate;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.RelationalPredicate;
import org.gallavan.core.ast.Type;

public class PredicateOrderer {

	/**
	 * Receives the translated matcher, set or value, constraint and source predicate from each
	 * wrapper; the final boolean passed to every method is the wrapper's isWD result.
	 */
	public interface IteratorProviderFactory<E extends IAffectationIteratorProvider<?>> {
		E createSimpleAffectationIteratorProvider(IMatcher<?> matcher, IExpression<? extends ISet<?>> set, IPredicate constraints,
				Predicate predicate, boolean wd);

		E createConstantIteratorProvider(IMatcher<?> freeMatcher, IExpression<?> e, IPredicate constraints,
				Predicate predicate, boolean wd);

		E createMultiAffectationIteratorProvider(ArrayList<E> arrayList, Predicate predicate, boolean wd);

		E createPseudoIteratorProvider(IPredicate iPredicate, Predicate p, boolean wd);

		E createPowAffectationIteratorProvider(IMatcher<? extends ISet<?>> matcher, IExpression<? extends ISet<?>> set, IPredicate constraints,
				boolean typed, Predicate predicate, boolean wd);
	}

	/**
	 * A conjunct wrapper once ordering is done: its source predicate, the conjuncts attached to it
	 * as constraints, and a way to build its iterator provider.
	 */
	public interface IPred {
		public Predicate getPredicate();

		public Set<Identifier> getAllIdentifiers();

		public int getConstraintsSize();

		public void add(IPred p);

		public Iterable<Predicate> getConstraints();

		public <E extends IAffectationIteratorProvider<?>, F extends Exception, G extends IBuilderResultVisitor> E createIterator(
				IPredicateBuilder builder, IVarTable identTable, LocalIdentTable locTable,
				IteratorProviderFactory<E> fact, BuilderResult<F, G> res, IOrigin origin);

		public boolean isWD();
	}

	/**
	 * Base of all conjunct wrappers: canIterate tells whether the conjunct can enumerate an
	 * identifier still undetermined, and makeIterator commits it to doing so by removing those
	 * identifiers from the shared set.
	 */
	public static abstract class Pred<E extends Predicate> implements IPred {
		public abstract void makeIterator(Set<Identifier> iteratedIdent);

		protected final E p;
		/**
		 * Conjuncts placed after this one while it was the current iterator; they are checked on
		 * every value it produces.
		 */
		private final ArrayList<Predicate> constraints = new ArrayList<Predicate>();

		/**
		 * True when the predicate's well-definedness condition is exactly the literal true, so it
		 * may be evaluated in any order.
		 */
		protected final boolean wdless;

		/**
		 * Union of the identifiers reported by attached conjuncts, used when dependency groups are
		 * compared.
		 */
		private final Set<Identifier> allIdent = new HashSet<Identifier>();
		/**
		 * Index of the conjunct in the children array, or -1 for the type-based iterator that
		 * buildList creates itself.
		 */
		protected final int location;

		public abstract boolean canIterate(Set<Identifier> iteratedIdent);

		public int getLocation() {
			return location;
		}

		/**
		 * Compares the WD predicate to the shared btrue literal, so only a WD condition that is
		 * literally true counts as well-defined.
		 */
		protected Pred(E p, int location) {
			assert p.isTypeChecked();
			this.p = p;
			wdless = p.getWDPredicate(ff).equals(btrue);
			this.location = location;
		}

		public boolean isIterator() {
			return false;
		}

		public Predicate getPredicate() {
			return p;
		}

		public abstract Set<Identifier> getIteratedIdentifiers();

		/**
		 * Base readiness check that subclasses extend with their dependency tests.
		 */
		public boolean isEntryPred(boolean[] processed, Set<Identifier> iteratedIdent) {
			boolean result = true;
			// a predicate that may be ill-defined waits until all preceding predicates are processed
			if (!wdless) {
				// The loop stops at the first unprocessed earlier conjunct, leaving result false;
				// with location 0 or -1 it runs zero times and result stays true.
				for (int i = 0; i < location && (result = processed[i]); i++) {
				}
			}
			return result;
		}

		/**
		 * Keeps only identifiers still awaiting determination, so identifiers already fixed by an
		 * earlier iterator are never counted as dependencies.
		 */
		protected void addDependencies(Formula<?> f, Set<Identifier> iteratedIdent, Set<Identifier> dependencies) {
			for (BoundIdentifier i : f.getBoundIdentifiers()) {
				if (iteratedIdent.contains(i)) {
					dependencies.add(i);
				}
			}
			for (FreeIdentifier i : f.getFreeIdentifiers()) {
				if (iteratedIdent.contains(i)) {
					dependencies.add(i);
				}
			}
		}

		/**
		 * Stores only the source predicate of the attached wrapper, so it is later rebuilt as a
		 * plain condition, never as an iterator.
		 */
		public void add(IPred p) {
			constraints.add(p.getPredicate());
			allIdent.addAll(p.getAllIdentifiers());
		}

		/**
		 * Returns a fresh copy, so subclasses can add their own identifiers to it without changing
		 * allIdent.
		 */
		public Set<Identifier> getAllIdentifiers() {
			Set<Identifier> result = new HashSet<Identifier>();
			result.addAll(allIdent);
			return result;
		}

		/**
		 * On the first builder error the errors go to res and null is returned; otherwise no
		 * constraint gives BTrue, one gives itself, and several give a Conjunction in attachment
		 * order.
		 */
		protected <F extends Exception, G extends IBuilderResultVisitor> IPredicate buildConstraints(
				IPredicateBuilder builder, IIdentTable<?> t, LocalIdentTable lt, BuilderResult<F, G> res, IOrigin origin) {
			ArrayList<IPredicate> result = new ArrayList<IPredicate>();
			for (Predicate p : constraints) {
				builder.createPredicate(p, t, lt);
				if (builder.getErrors().size() != 0) {
					res.addPredicateBuilderError(builder.getErrors(), origin);
					return null;
				}
				result.add(builder.getPredicate());
			}
			int size = result.size();
			switch (size) {
			case 0:
				return BTrue.getInstance();
			case 1:
				return result.get(0);
			default:
				return new Conjunction(result.toArray(new IPredicate[size]));
			}

		}

		/**
		 * The array always holds this predicate first, then the constraints; with two constraints,
		 * for example, the result is a three-way LAND.
		 */
		protected Predicate buildPredicate() {
			Predicate[] res = new Predicate[constraints.size() + 1];
			res[0] = p;
			for (int i = 0; i < constraints.size(); i++) {
				res[i + 1] = constraints.get(i);
			}
			if (res.length == 0) {
				return btrue;
			} else if (res.length == 1) {
				return res[0];
			} else {
				return ff.makeAssociativePredicate(AssociativePredicate.LAND, res, null);
			}
		}

		/**
		 * Well-defined only if the own predicate and every attached constraint have a literally
		 * true WD condition.
		 */
		public boolean isWD() {
			for (Predicate p : constraints) {
				if (!p.getWDPredicate(ff).equals(btrue)) {
					return false;
				}
			}
			return p.getWDPredicate(ff).equals(btrue);
		}

		/**
		 * Walks the expression that is to receive values. A maplet splits into left and right
		 * sub-matchers; for a ↦ b with only a in set, the result pairs a FreeMatcher for a with a
		 * SimpleMatcher built from b.
		 */
		protected <F extends Exception, G extends IBuilderResultVisitor> IMatcher<?> createMatcher(
				IPredicateBuilder builder, Expression left, IVarTable identTable, Set<Identifier> set,
				LocalIdentTable locTable, BuilderResult<F, G> res, IOrigin origin) {
			if (left.getTag() == Formula.MAPSTO) {
				BinaryExpression mapsto = (BinaryExpression) left;
				IMatcher<?> l = createMatcher(builder, mapsto.getLeft(), identTable, set, locTable, res, origin);
				IMatcher<?> r = createMatcher(builder, mapsto.getRight(), identTable, set, locTable, res, origin);
				return new MappletMatcher(l, r);
			} else {
				// Identifiers this wrapper determines become free slots; a bound one is looked up
				// by its de Bruijn index in the local table, a free one in the variable table.
				if (set.contains(left)) {
					IVariable var;
					if (left.getTag() == Formula.BOUND_IDENT) {
						var = locTable.getVariable(((BoundIdentifier) left).getBoundIndex());
					} else {
						var = identTable.getVariable((Identifier) left);
					}
					return new FreeMatcher(var);
				} else {
					// Any other part is translated as an ordinary expression, so its value must
					// match the produced value instead of being assigned.
					builder.createExpression(left, identTable, locTable);
					if (builder.getErrors().size() != 0) {
						res.addPredicateBuilderError(builder.getErrors(), origin);
						return null;
					}
					return new SimpleMatcher(builder.getExpressionResult());
				}
			}
		}

		public Iterable<Predicate> getConstraints() {
			return constraints;
		}

		@Override
		public String toString() {
			return p.toString() + constraints;
		}

		public int getConstraintsSize() {
			return constraints.size();
		}

	}

	/**
	 * A conjunct that is neither a membership, subset nor equality, or is one that never
	 * enumerates: it is only evaluated, once everything it reads is determined.
	 */
	private static class SimplePredicate extends PredDependencies<Predicate> {
		protected SimplePredicate(Predicate p, int location, Set<Identifier> iteratedIdent) {
			super(p, location);
			addDependencies(p, iteratedIdent);
		}

		@Override
		public boolean canIterate(Set<Identifier> iteratedIdent) {
			return false;
		}

		@Override
		public void makeIterator(Set<Identifier> iteratedIdent) {
		}

		@Override
		public Set<Identifier> getIteratedIdentifiers() {
			return new HashSet<Identifier>();
		}

		@SuppressWarnings("unchecked")
		@Override
		public <E extends IAffectationIteratorProvider<?>, F extends Exception, G extends IBuilderResultVisitor> E createIterator(
				IPredicateBuilder builder, IVarTable identTable, LocalIdentTable locTable,
				IteratorProviderFactory<E> fact, BuilderResult<F, G> res, IOrigin origin) {
			// Builds the attached constraints before the own predicate, since both calls reuse the
			// same builder and each result must be read before the next call.
			IPredicate constraints = buildConstraints(builder, identTable, locTable, res, origin);
			builder.createPredicate(p, identTable, locTable);
			if (builder.getErrors().size() != 0) {
				res.addPredicateBuilderError(builder.getErrors(), origin);
				return null;
			}
			IPredicate pred = builder.getPredicate();
			// Joins the own predicate and its constraints into one flat predicate, leaving out
			// whichever side is BTrue.
			if (constraints != null && !(constraints instanceof BTrue)) {
				if (constraints instanceof Conjunction) {
					Conjunction conj = (Conjunction) constraints;
					// The children are moved into a new Conjunction, so the intermediate
					// conjunction from buildConstraints is detached from them first.
					for (IPredicate c : conj.getChilds()) {
						c.removeDataListener(conj);
					}
					IPredicate[] conjuncts;
					if (pred instanceof BTrue) {
						conjuncts = conj.getChilds();
					} else {
						conjuncts = new IPredicate[conj.getChilds().length + 1];
						conjuncts[0] = pred;
						System.arraycopy(conj.getChilds(), 0, conjuncts, 1, conj.getChilds().length);
					}
					pred = new Conjunction(conjuncts);
				} else {
					if (pred instanceof BTrue) {
						pred = constraints;
					} else {
						pred = new Conjunction(new IPredicate[] { pred, constraints });
					}
				}
			}
			// A pseudo iterator provider enumerates nothing and only holds the condition, together
			// with the combined source predicate.
			return fact.createPseudoIteratorProvider(pred, buildPredicate(), isWD());
		}

	}

	/**
	 * An equality that can assign a value when exactly one side is a bare identifier still to be
	 * determined.
	 */
	public static class EqualPredicate extends Pred<RelationalPredicate> {
		private boolean isEffective = false;

		/**
		 * The side that is itself a pending identifier, or null when that side is any other
		 * expression.
		 */
		private final Identifier identL;
		private final Identifier identR;

		/**
		 * Pending identifiers read on each side; a bare pending identifier counts as its own
		 * dependency.
		 */
		protected Set<Identifier> dependenciesL = new HashSet<Identifier>();
		protected Set<Identifier> dependenciesR = new HashSet<Identifier>();

		public EqualPredicate(RelationalPredicate p, int location, Set<Identifier> iteratedIdent) {
			super(p, location);
			assert p.getTag() == Formula.EQUAL;
			addDependencies(p.getRight(), iteratedIdent, dependenciesR);
			addDependencies(p.getLeft(), iteratedIdent, dependenciesL);
			// Checked against the pending set as it is at construction, before any iterator has
			// been chosen.
			if (iteratedIdent.contains(p.getLeft())) {
				identL = (Identifier) p.getLeft();
			} else {
				identL = null;
			}
			if (iteratedIdent.contains(p.getRight())) {
				identR = (Identifier) p.getRight();
			} else {
				identR = null;
			}
		}

		/**
		 * HashSet.contains(null) is false here, so a side with no identifier never counts as
		 * pending.
		 */
		@Override
		public boolean canIterate(Set<Identifier> iteratedIdent) {
			if ((iteratedIdent.contains(identR) && !iteratedIdent.contains(identL))
					|| ((iteratedIdent.contains(identL) && !iteratedIdent.contains(identR)))) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Example: for x = y + 1 with x and y pending, dependenciesR is {y}, so the conjunct waits
		 * until another iterator fixes y; it then iterates over x.
		 */
		public boolean isEntryPred(boolean[] processed, Set<Identifier> iteratedIdent) {
			if (!super.isEntryPred(processed, iteratedIdent)) {
				return false;
			}
			// When one side is a pending identifier only the other side must be fully known;
			// otherwise both sides must be known and the equality is a plain check.
			if (iteratedIdent.contains(identL)) {
				return independent(iteratedIdent, dependenciesR);
			} else if (iteratedIdent.contains(identR)) {
				return independent(iteratedIdent, dependenciesL);
			}
			if (independent(iteratedIdent, dependenciesR) && independent(iteratedIdent, dependenciesL)) {
				return true;
			}
			return false;
		}

		/**
		 * Set by makeIterator: true when the left side is the assigned identifier; createIterator
		 * and getIteratedIdentifiers read it.
		 */
		private boolean left;

		/**
		 * Prefers the left side when both sides are pending identifiers; removing it from the
		 * shared set marks it as determined for later conjuncts.
		 */
		public void makeIterator(Set<Identifier> iteratedIdent) {
			isEffective = true;
			if (iteratedIdent.contains(identL)) {
				left = true;
				iteratedIdent.remove(identL);
			} else {
				left = false;
				iteratedIdent.remove(identR);
			}
		}

		public Set<Identifier> getIteratedIdentifiers() {
			HashSet<Identifier> res = new HashSet<Identifier>();
			if (left) {
				res.add(identL);
			} else {
				res.add(identR);
			}
			return res;
		}

		private boolean independent(Set<Identifier> iteratedIdent, Set<Identifier> dependencies) {
			for (Identifier i : dependencies) {
				if (iteratedIdent.contains(i)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean isIterator() {
			return isEffective;
		}

		/**
		 * The non-identifier side is translated first; its errors end the method with a null
		 * result, after they are recorded in res.
		 */
		@SuppressWarnings("unchecked")
		public <E extends IAffectationIteratorProvider<?>, F extends Exception, G extends IBuilderResultVisitor> E createIterator(
				IPredicateBuilder builder, IVarTable identTable, LocalIdentTable locTable,
				IteratorProviderFactory<E> fact, BuilderResult<F, G> res, IOrigin origin) {
			Expression exp;
			Expression ident;
			if (left) {
				exp = p.getRight();
				ident = p.getLeft();
			} else {
				exp = p.getLeft();
				ident = p.getRight();
			}
			builder.createExpression(exp, identTable, locTable);
			Vector<PredicateBuilderError> err = builder.getErrors();
			E provider = null;
			if (err.size() != 0) {
				res.addPredicateBuilderError(err, origin);
			} else {
				// The matcher is built only over the assigned identifier, so the produced value is
				// bound to it.
				IExpression e = builder.getExpressionResult();
				IMatcher<?> matcher = createMatcher(builder, ident, identTable, getIteratedIdentifiers(),
						locTable, res, origin);
				if (!res.isSuccess()) {
					return null;
				}
				provider = fact.createConstantIteratorProvider(matcher, e,
						buildConstraints(builder, identTable, locTable, res, origin), buildPredicate(), isWD());
			}
			return provider;
		}

		@Override
		public Set<Identifier> getAllIdentifiers() {
			Set<Identifier> result = super.getAllIdentifiers();
			result.addAll(dependenciesL);
			result.addAll(dependenciesR);
			return result;
		}

	}

	/**
	 * A membership, strict subset or subset conjunct whose left side, split at maplets, can supply
	 * values for pending identifiers.
	 */
	private static class IteratorPredicate extends PredDependencies<RelationalPredicate> {

		/**
		 * Pending identifiers written as direct parts of the left side; this wrapper can assign
		 * them.
		 */
		private final Set<Identifier> detIdent = new HashSet<Identifier>();

		private boolean isEffective;

		/**
		 * Identifiers that also appear on the right side or elsewhere on the left are dropped from
		 * detIdent, because the set to enumerate cannot depend on what it assigns.
		 */
		public IteratorPredicate(RelationalPredicate p, int location, Set<Identifier> iteratedIdent) {
			super(p, location);
			int t = p.getTag();
			assert t == Formula.IN || t == Formula.SUBSET || t == Formula.SUBSETEQ;
			addDeterminedIdent(p.getLeft(), iteratedIdent);
			addDependencies(p.getRight(), iteratedIdent);
			// Example: for x ↦ y ∈ f(z) with x, y and z pending, detIdent is {x, y} and
			// dependencies is {z}.
			for (Identifier i : dependencies) {
				detIdent.remove(i);
			}
		}

		/**
		 * Descends through nested maplets only; any other non-identifier part is read, not
		 * assigned, and so becomes a dependency.
		 */
		private void addDeterminedIdent(Expression exp, Set<Identifier> iteratedIdent) {
			if (exp.getTag() == Formula.MAPSTO) {
				BinaryExpression map = (BinaryExpression) exp;
				addDeterminedIdent(map.getLeft(), iteratedIdent);
				addDeterminedIdent(map.getRight(), iteratedIdent);
			} else {
				if (iteratedIdent.contains(exp)) {
					detIdent.add((Identifier) exp);
				} else {
					addDependencies(exp, iteratedIdent);
				}
			}
		}

		/**
		 * True if at least one identifier it could assign is still pending.
		 */
		@Override
		public boolean canIterate(Set<Identifier> iteratedIdent) {
			for (Identifier i : detIdent) {
				if (iteratedIdent.contains(i) && !dependencies.contains(i)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Identifiers fixed in the meantime by another iterator are removed from detIdent, so
		 * createMatcher turns them into equality checks instead of assignments.
		 */
		@Override
		public void makeIterator(Set<Identifier> iteratedIdent) {
			isEffective = true;
			for (Iterator<Identifier> it = detIdent.iterator(); it.hasNext();) {
				Identifier identifier = it.next();
				if (!iteratedIdent.remove(identifier)) {
					it.remove();
				}
			}
		}

		@Override
		public boolean isIterator() {
			return isEffective;
		}

		@Override
		public Set<Identifier> getIteratedIdentifiers() {
			return detIdent;
		}

		/**
		 * The right side is translated first and serves as the set of candidate values for the
		 * left side.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public <E extends IAffectationIteratorProvider<?>, F extends Exception, G extends IBuilderResultVisitor> E createIterator(
				IPredicateBuilder builder, IVarTable identTable, LocalIdentTable locTable,
				IteratorProviderFactory<E> fact, BuilderResult<F, G> res, IOrigin origin) {
			builder.createExpression(p.getRight(), identTable, locTable);
			Vector<PredicateBuilderError> err = builder.getErrors();
			E provider = null;
			if (err.size() != 0) {
				res.addPredicateBuilderError(err, origin);
			} else {
				IExpression<? extends ISet<?>> set = (IExpression<? extends ISet<?>>) builder.getExpressionResult();
				IMatcher<?> matcher = createMatcher(builder, p.getLeft(), identTable, getIteratedIdentifiers(),
						locTable, res, origin);
				if (!res.isSuccess()) {
					return null;
				}
				IPredicate constraints = buildConstraints(builder, identTable, locTable, res, origin);
				// Strict and non-strict subset share one provider kind, told apart by the boolean
				// passed after the constraints.
				switch (p.getTag()) {
				case Formula.IN:
					provider = fact.createSimpleAffectationIteratorProvider(matcher, set,
							constraints, buildPredicate(), isWD());
					break;
				case Formula.SUBSET:
					provider = fact.createPowAffectationIteratorProvider((IMatcher<? extends ISet<?>>) matcher, set,
							constraints, true, buildPredicate(), isWD());
					break;
				case Formula.SUBSETEQ:
					provider = fact.createPowAffectationIteratorProvider((IMatcher<? extends ISet<?>>) matcher, set,
							constraints, false, buildPredicate(), isWD());
					break;
				}
			}
			return provider;
		}

		@Override
		public Set<Identifier> getAllIdentifiers() {
			Set<Identifier> result = super.getAllIdentifiers();
			result.addAll(detIdent);
			return result;
		}
	}

	/**
	 * Adds a single dependency set for wrappers that need one: they are ready only when none of
	 * the identifiers they read is still pending.
	 */
	private abstract static class PredDependencies<E extends Predicate> extends Pred<E> {
		protected Set<Identifier> dependencies = new HashSet<Identifier>();

		protected PredDependencies(E p, int location) {
			super(p, location);
		}

		/**
		 * Both the base WD ordering check and the dependency check must pass.
		 */
		public boolean isEntryPred(boolean[] processed, Set<Identifier> iteratedIdent) {
			if (!super.isEntryPred(processed, iteratedIdent)) {
				return false;
			}
			for (Identifier i : dependencies) {
				if (iteratedIdent.contains(i)) {
					return false;
				}
			}
			return true;
		}

		protected void addDependencies(Formula<?> f, Set<Identifier> iteratedIdent) {
			addDependencies(f, iteratedIdent, dependencies);
		}

		@Override
		public Set<Identifier> getAllIdentifiers() {
			Set<Identifier> result = super.getAllIdentifiers();
			result.addAll(dependencies);
			return result;
		}

	}

	/**
	 * The shared btrue literal is what WD predicates are compared to when a conjunct is checked
	 * for well-definedness.
	 */
	private final static FormulaFactory ff = FormulaFactory.getDefault();
	private static final LiteralPredicate btrue = ff.makeLiteralPredicate(Formula.BTRUE, null);

	private static final AtomicExpression INTEGER = ff.makeAtomicExpression(Expression.INTEGER, null);

	private static final AtomicExpression NATURAL = ff.makeAtomicExpression(Expression.NATURAL, null);

	private static final AtomicExpression NATURAL1 = ff.makeAtomicExpression(Expression.NATURAL1, null);

	private static final Vector<AtomicExpression> infiniteSet = new Vector<AtomicExpression>();

	static {
		infiniteSet.add(INTEGER);
		infiniteSet.add(NATURAL);
		infiniteSet.add(NATURAL1);
	}

	/**
	 * One wrapper per child, in child order, filled by createProxy.
	 */
	private final ArrayList<Pred<?>> list = new ArrayList<Pred<?>>();

	/**
	 * The caller's own set, not a copy; makeIterator removes identifiers from it as they are
	 * determined.
	 */
	private final Set<Identifier> iteratedIdent;

	/**
	 * Chosen iterators in the order they were picked, each carrying the constraints attached after
	 * it.
	 */
	private ArrayList<IPred> iteratorResult;

	private boolean success = true;

	/**
	 * Conjuncts that were ready before any iterator was chosen, so they read no pending
	 * identifier.
	 */
	private ArrayList<Predicate> simplePredResult;

	/**
	 * Iterators grouped by shared dependencies, filled by synthesis.
	 */
	private ArrayList<Dependencies> resulGroup;

	private final Predicate[] children;

	/**
	 * A conjunction is split into its children; any other predicate, a disjunction included,
	 * becomes a single child.
	 */
	public PredicateOrderer(Predicate pred, Set<Identifier> iteratedIdent) {
		assert pred.isTypeChecked();
		if (pred instanceof AssociativePredicate && pred.getTag() == Formula.LAND) {
			children = ((AssociativePredicate) pred).getChildren();
		} else {
			children = new Predicate[] { pred };
		}
		this.iteratedIdent = iteratedIdent;
	}

	/**
	 * Uses the given array directly as the children.
	 */
	public PredicateOrderer(Predicate[] children, Set<Identifier> toDetermine) {
		this.iteratedIdent = toDetermine;
		this.children = children;

	}

	/**
	 * The three steps must run in this order: buildList reads the wrappers from createProxy, and
	 * synthesis reads iteratorResult.
	 */
	public void build() {
		createProxy();
		buildList();
		synthesis();
	}

	/**
	 * Starts with one group per iterator and merges until no pair of groups shares a dependency.
	 */
	private void synthesis() {
		resulGroup = new ArrayList<Dependencies>();
		for (IPred p : iteratorResult) {
			resulGroup.add(new Dependencies(p));
		}
		while (groups(resulGroup)) {
		}
	}

	// merges the first pair of groups found to share a dependency; returns whether a merge happened
	private boolean groups(ArrayList<Dependencies> result) {
		// Both for-updates run once more after a match, so the matched indices are i - 1 and j -
		// 1.
		int i = 0;
		int j = 1;
		Dependencies b, d;
		boolean needGroup = false;
		for (; i < result.size() && !needGroup; i++) {
			b = result.get(i);
			for (j = i + 1; j < result.size() && !needGroup; j++) {
				d = result.get(j);
				needGroup = b.hasCommonDepend(d);
			}
		}
		if (needGroup) {
			Dependencies n = new Dependencies(result, i - 1, j - 1);
			// Example: a match between groups 0 and 2 leaves i = 1 and j = 3, so three removals at
			// index 0 drop groups 0 to 2, and the group built over that range takes index 0.
			for (int k = 0; k < j - i + 1; k++) {
				result.remove(i - 1);
			}

			result.add(i - 1, n);
			return needGroup;
		} else {
			return needGroup;
		}
	}

	/**
	 * Each pass takes every ready conjunct that cannot iterate, then commits at most one iterator;
	 * all later passes see the identifiers it fixed.
	 */
	private void buildList() {
		@SuppressWarnings("unchecked")
		ArrayList<Pred> toProcess = (ArrayList<Pred>) list.clone();
		iteratorResult = new ArrayList<PredicateOrderer.IPred>();
		simplePredResult = new ArrayList<Predicate>();
		// Indexed by child location; isEntryPred reads it to keep conjuncts that are not WD-free
		// after all earlier ones.
		boolean[] processed = new boolean[children.length];
		IPred curIter = null;
		Pred nextIter = null;
		// Stops when every wrapper is placed or when no pending identifier can be enumerated.
		while (!toProcess.isEmpty() && success) {
			for (Iterator<Pred> iterator = toProcess.iterator(); iterator.hasNext();) {
				Pred p = iterator.next();
				if (p.isEntryPred(processed, iteratedIdent)) {
					// A ready conjunct that cannot iterate is attached to the latest iterator, or
					// kept as a top-level condition when no iterator has been chosen yet.
					if (!p.canIterate(iteratedIdent)) {
						iterator.remove();
						processed[p.getLocation()] = true;
						if (curIter == null) {
							simplePredResult.add(p.p);
						} else {
							curIter.add(p);
						}
					} else if (nextIter == null) {
						nextIter = p;
					}
				}
			}
			// Only the first ready iterating conjunct of the pass is committed, so conjuncts seen
			// later in the same pass are checked again against the reduced pending set.
			if (nextIter != null) {
				toProcess.remove(nextIter);
				int location = nextIter.getLocation();
				// A type-based iterator has location -1 and no slot in processed.
				if (location != -1) {
					processed[location] = true;
				}
				iteratorResult.add(nextIter);
				nextIter.makeIterator(iteratedIdent);
				curIter = nextIter;
				nextIter = null;
			} else {
				if (!toProcess.isEmpty()) {
					// no predicate can iterate: enumerate the first typed identifier over its type
					boolean found = false;
					// Takes the first pending identifier with a type in the set's iteration order
					// and enumerates it over the carrier set of its type, placed at the front so
					// it is tried first next pass.
					for (Identifier i : iteratedIdent) {
						if (!i.isTypeChecked()) {
							continue;
						}
						Type t = i.getType();
						Expression set = t.toExpression(ff);
						toProcess.add(0,
								new IteratorPredicate(ff.makeRelationalPredicate(Formula.IN, i, set, null), -1, iteratedIdent));
						found = true;
						break;
					}
					// With conjuncts left but no typed pending identifier, ordering stops and
					// isSuccess reports false.
					if (!found) {
						success = false;
					}
				}
			}
		}
	}

	/**
	 * Only the top-level tag decides the wrapper; for example, a negated membership becomes a
	 * SimplePredicate.
	 */
	private void createProxy() {
		for (int i = 0; i < children.length; i++) {
			Predicate p = children[i];
			switch (p.getTag()) {
			case Formula.SUBSET:
			case Formula.SUBSETEQ:
			case Formula.IN:
				list.add(new IteratorPredicate((RelationalPredicate) p, i, iteratedIdent));
				break;
			case Formula.EQUAL:
				list.add(new EqualPredicate((RelationalPredicate) p, i, iteratedIdent));
				break;
			default:
				list.add(new SimplePredicate(p, i, iteratedIdent));
				break;
			}
		}
	}

	/**
	 * Translates the top-level conditions through f; unlike buildIterator, a builder error is
	 * recorded and the loop keeps going, still adding that predicate's result.
	 */
	public <F extends Exception, G extends IBuilderResultVisitor, H> ArrayList<H> buildConstraints(
			IPredicateBuilder builder, IVarTable identTable, LocalIdentTable locTable, BuilderResult<F, G> res,
			IOrigin o, IPredicateFactory<H> f) {
		ArrayList<H> result = new ArrayList<H>();
		for (Predicate p : simplePredResult) {
			builder.createPredicate(p, identTable, locTable);
			if (builder.getErrors().size() != 0) {
				res.addPredicateBuilderError(builder.getErrors(), o);
			}
			result.add(f.buildPredicate(builder.getPredicate(), p));
		}
		return result;
	}

	/**
	 * Returns one provider per dependency group, in group order, or null as soon as any wrapper
	 * reports a failure through res.
	 */
	public <E extends IAffectationIteratorProvider<?>, F extends Exception, G extends IBuilderResultVisitor> ArrayList<E> buildIterator(
			IPredicateBuilder builder, IVarTable identTable, LocalIdentTable locTable, IteratorProviderFactory<E> fact,
			BuilderResult<F, G> res, IOrigin o) {
		assert isSuccess();
		ArrayList<E> iterators = new ArrayList<E>();

		for (Dependencies d : resulGroup) {
			ArrayList<E> groupIterators = new ArrayList<E>();
			boolean wd = true;
			for (IPred p : d.getPreds()) {
				E iterator = p.createIterator(builder, identTable, locTable, fact, res, o);
				if (!res.isSuccess()) {
					return null;
				}
				groupIterators.add(iterator);
				// A group is well-defined only if every one of its iterators is.
				wd &= p.isWD();
			}
			iterators.add(computeIteratorProvider(groupIterators, fact, wd));
		}
		return iterators;
	}

	/**
	 * No iterator gives a pseudo provider over true; one is returned as is; several are combined
	 * with a null source predicate and the given wd flag.
	 */
	public <E extends IAffectationIteratorProvider<?>> E computeIteratorProvider(ArrayList<E> iterators,
			IteratorProviderFactory<E> fact, boolean wd) {
		if (iterators.size() == 0) {
			return fact.createPseudoIteratorProvider(BTrue.getInstance(), btrue, true);
		} else if (iterators.size() == 1) {
			return iterators.get(0);
		} else {
			return fact.createMultiAffectationIteratorProvider(iterators, null, wd);
		}
	}

	public ArrayList<IPred> getIteratorResult() {
		return iteratorResult;
	}

	public ArrayList<Predicate> getSimplePredResult() {
		return simplePredResult;
	}

	public ArrayList<Dependencies> getResultGroup() {
		return resulGroup;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * One predicate per dependency group, in group order, as each Dependencies reports it.
	 */
	public ArrayList<Predicate> getExists() {
		ArrayList<Predicate> result = new ArrayList<Predicate>();
		for (Dependencies d : resulGroup) {
			result.add(d.getPredicate());
		}
		return result;
	}
}
