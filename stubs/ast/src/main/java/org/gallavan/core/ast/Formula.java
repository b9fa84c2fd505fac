/*
 * Stand-in for the platform's formula library, written from its callers:
 * the root of every formula tree (expressions, predicates, assignments, declarations).
 * Tag values are the numbers the callers compare with; nodes are immutable apart from
 * the types the type checker sets.
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Formula<T extends Formula<T>> {

	// FreeIdentifier
	public static final int FREE_IDENT = 1;
	// BoundIdentDecl
	public static final int BOUND_IDENT_DECL = 2;
	// BoundIdentifier
	public static final int BOUND_IDENT = 3;
	// IntegerLiteral
	public static final int INTLIT = 4;
	// SetExtension
	public static final int SETEXT = 5;
	// BecomesEqualTo
	public static final int BECOMES_EQUAL_TO = 6;
	// BecomesMemberOf
	public static final int BECOMES_MEMBER_OF = 7;
	// BecomesSuchThat
	public static final int BECOMES_SUCH_THAT = 8;
	// RelationalPredicate
	public static final int EQUAL = 101;
	public static final int NOTEQUAL = 102;
	public static final int LT = 103;
	public static final int LE = 104;
	public static final int GT = 105;
	public static final int GE = 106;
	public static final int IN = 107;
	public static final int NOTIN = 108;
	public static final int SUBSET = 109;
	public static final int NOTSUBSET = 110;
	public static final int SUBSETEQ = 111;
	public static final int NOTSUBSETEQ = 112;
	// BinaryExpression
	public static final int MAPSTO = 201;
	public static final int REL = 202;
	public static final int TREL = 203;
	public static final int SREL = 204;
	public static final int STREL = 205;
	public static final int PFUN = 206;
	public static final int TFUN = 207;
	public static final int PINJ = 208;
	public static final int TINJ = 209;
	public static final int PSUR = 210;
	public static final int TSUR = 211;
	public static final int TBIJ = 212;
	public static final int SETMINUS = 213;
	public static final int CPROD = 214;
	public static final int DPROD = 215;
	public static final int PPROD = 216;
	public static final int DOMRES = 217;
	public static final int DOMSUB = 218;
	public static final int RANRES = 219;
	public static final int RANSUB = 220;
	public static final int UPTO = 221;
	public static final int MINUS = 222;
	public static final int DIV = 223;
	public static final int MOD = 224;
	public static final int EXPN = 225;
	public static final int FUNIMAGE = 226;
	public static final int RELIMAGE = 227;
	// BinaryPredicate
	public static final int LIMP = 251;
	public static final int LEQV = 252;
	// AssociativeExpression
	public static final int BUNION = 301;
	public static final int BINTER = 302;
	public static final int BCOMP = 303;
	public static final int FCOMP = 304;
	public static final int OVR = 305;
	public static final int PLUS = 306;
	public static final int MUL = 307;
	// AssociativePredicate
	public static final int LAND = 351;
	public static final int LOR = 352;
	// AtomicExpression
	public static final int INTEGER = 401;
	public static final int NATURAL = 402;
	public static final int NATURAL1 = 403;
	public static final int BOOL = 404;
	public static final int TRUE = 405;
	public static final int FALSE = 406;
	public static final int EMPTYSET = 407;
	public static final int KPRED = 408;
	public static final int KSUCC = 409;
	public static final int KPRJ1_GEN = 410;
	public static final int KPRJ2_GEN = 411;
	public static final int KID_GEN = 412;
	// BoolExpression
	public static final int KBOOL = 501;
	// LiteralPredicate
	public static final int BTRUE = 610;
	public static final int BFALSE = 611;
	// SimplePredicate
	public static final int KFINITE = 620;
	// UnaryPredicate
	public static final int NOT = 701;
	// UnaryExpression
	public static final int KCARD = 751;
	public static final int POW = 752;
	public static final int POW1 = 753;
	public static final int KUNION = 754;
	public static final int KINTER = 755;
	public static final int KDOM = 756;
	public static final int KRAN = 757;
	public static final int KPRJ1 = 758;
	public static final int KPRJ2 = 759;
	public static final int KID = 760;
	public static final int KMIN = 761;
	public static final int KMAX = 762;
	public static final int CONVERSE = 763;
	public static final int UNMINUS = 764;
	// QuantifiedExpression
	public static final int QUNION = 801;
	public static final int QINTER = 802;
	public static final int CSET = 803;
	// QuantifiedPredicate
	public static final int FORALL = 851;
	public static final int EXISTS = 852;
	// MultiplePredicate
	public static final int KPARTITION = 901;

	private final int tag;
	private final SourceLocation location;
	private int hash;

	Formula(int tag, SourceLocation location) {
		this.tag = tag;
		this.location = location;
	}

	public final int getTag() {
		return tag;
	}

	public SourceLocation getSourceLocation() {
		return location;
	}

	/** The sub-formulas in source order; a quantifier's declarations come first. */
	abstract Formula<?>[] kids();

	/** A node of the same kind, tag and location over other sub-formulas (as kids() lists them). */
	abstract T withKids(Formula<?>[] kids);

	/** How many bound identifiers this node declares for its sub-formulas. */
	int nbBound() {
		return 0;
	}

	/** Sub-formula i is not a reference (the assigned identifiers of an assignment). */
	boolean fixedKid(int i) {
		return false;
	}

	abstract T applyRewriter(IFormulaRewriter rewriter);

	boolean sameData(Formula<?> other) {
		return true;
	}

	int dataHash() {
		return 0;
	}

	/** Binding strength when printed: 0 loosest (quantifiers), 10 atoms. */
	int prio() {
		return 10;
	}

	abstract void print(Printer p);

	boolean enter(IVisitor visitor) {
		return true;
	}

	boolean exit(IVisitor visitor) {
		return true;
	}

	/**
	 * enterX, then the sub-formulas in order when enterX gave true (stopping with false at
	 * the first one that gives false), then exitX whose result is returned.
	 */
	public boolean accept(IVisitor visitor) {
		if (enter(visitor)) {
			for (Formula<?> kid : kids()) {
				if (!kid.accept(visitor)) {
					return false;
				}
			}
		}
		return exit(visitor);
	}

	public boolean isTypeChecked() {
		for (Formula<?> kid : kids()) {
			if (!kid.isTypeChecked()) {
				return false;
			}
		}
		return true;
	}

	public ITypeCheckResult typeCheck(ITypeEnvironment environment) {
		return TypeChecker.check(this, environment, null);
	}

	public Predicate getWDPredicate(FormulaFactory ff) {
		return WellDefinedness.of(this, ff);
	}

	/** Calls the walker on every identifier with the number of declarations around it. */
	interface Walker {
		void visit(Identifier identifier, int depth);
	}

	void walk(Walker walker, int depth) {
		final int d = depth + nbBound();
		for (Formula<?> kid : kids()) {
			kid.walk(walker, d);
		}
	}

	/** Replaces identifiers; the map returns its argument to keep it. */
	interface IdentMap {
		Expression map(Identifier identifier, int depth);
	}

	Formula<?> mapIdents(IdentMap map, int depth) {
		final Formula<?>[] kids = kids();
		Formula<?>[] result = null;
		final int d = depth + nbBound();
		for (int i = 0; i < kids.length; i++) {
			if (fixedKid(i)) {
				continue;
			}
			final Formula<?> kid = kids[i].mapIdents(map, d);
			if (kid != kids[i]) {
				if (result == null) {
					result = kids.clone();
				}
				result[i] = kid;
			}
		}
		return result == null ? this : withKids(result);
	}

	/** Loose bound identifiers (bound outside this formula) get their index raised by offset. */
	@SuppressWarnings("unchecked")
	T shiftBound(int offset) {
		if (offset == 0) {
			return (T) this;
		}
		return (T) mapIdents((id, d) -> {
			if (id instanceof BoundIdentifier) {
				final BoundIdentifier b = (BoundIdentifier) id;
				if (b.getBoundIndex() >= d) {
					return new BoundIdentifier(b.getBoundIndex() + offset, b.getSourceLocation(), b.getType());
				}
			}
			return id;
		}, 0);
	}

	/** The free identifiers occurring in this formula, one per name, in order of appearance. */
	public FreeIdentifier[] getFreeIdentifiers() {
		final Map<String, FreeIdentifier> result = new LinkedHashMap<>();
		walk((id, d) -> {
			if (id instanceof FreeIdentifier) {
				result.putIfAbsent(((FreeIdentifier) id).getName(), (FreeIdentifier) id);
			}
		}, 0);
		return result.values().toArray(new FreeIdentifier[result.size()]);
	}

	/**
	 * The bound identifiers that are bound outside this formula, with their index counted from
	 * this formula's top level.
	 */
	public BoundIdentifier[] getBoundIdentifiers() {
		final Set<BoundIdentifier> result = new LinkedHashSet<>();
		walk((id, d) -> {
			if (id instanceof BoundIdentifier) {
				final BoundIdentifier b = (BoundIdentifier) id;
				if (b.getBoundIndex() >= d) {
					result.add(d == 0 ? b
							: new BoundIdentifier(b.getBoundIndex() - d, b.getSourceLocation(), b.getType()));
				}
			}
		}, 0);
		return result.toArray(new BoundIdentifier[result.size()]);
	}

	/**
	 * Turns the given free identifiers into bound identifiers, the last one given getting index 0,
	 * as needed right under a quantifier that declares them in the same order. Bound identifiers
	 * already loose in this formula move outward past the new declarations.
	 */
	@SuppressWarnings("unchecked")
	public T bindTheseIdents(Collection<FreeIdentifier> identifiers, FormulaFactory ff) {
		final List<String> names = new ArrayList<>();
		for (FreeIdentifier ident : identifiers) {
			names.add(ident.getName());
		}
		final int n = names.size();
		return (T) mapIdents((id, d) -> {
			if (id instanceof FreeIdentifier) {
				final int k = names.lastIndexOf(((FreeIdentifier) id).getName());
				if (k >= 0) {
					return new BoundIdentifier(d + n - 1 - k, id.getSourceLocation(), id.getType());
				}
			} else {
				final BoundIdentifier b = (BoundIdentifier) id;
				if (b.getBoundIndex() >= d) {
					return new BoundIdentifier(b.getBoundIndex() + n, b.getSourceLocation(), b.getType());
				}
			}
			return id;
		}, 0);
	}

	/**
	 * Rewrites bottom-up: the sub-formulas first (between enteringQuantifier and
	 * leavingQuantifier under a quantifier), then this node rebuilt only when a sub-formula
	 * changed, then the rewriter's method for this node. Unchanged formulas come back as is.
	 */
	@SuppressWarnings("unchecked")
	public T rewrite(IFormulaRewriter rewriter) {
		final Formula<?>[] kids = kids();
		Formula<?>[] result = null;
		final int n = nbBound();
		if (n > 0) {
			rewriter.enteringQuantifier(n);
		}
		for (int i = 0; i < kids.length; i++) {
			if (fixedKid(i)) {
				continue;
			}
			final Formula<?> kid = kids[i].rewrite(rewriter);
			if (kid != kids[i]) {
				if (result == null) {
					result = kids.clone();
				}
				result[i] = kid;
			}
		}
		if (n > 0) {
			rewriter.leavingQuantifier(n);
		}
		T node = result == null ? (T) this : withKids(result);
		if (rewriter.autoFlatteningMode()) {
			node = node.flatten();
		}
		return node.applyRewriter(rewriter);
	}

	/** Merges sub-formulas of the same associative tag into this one (associative nodes only). */
	@SuppressWarnings("unchecked")
	T flatten() {
		return (T) this;
	}

	/** Structural equality: same tag, same own data (names, indices, values, types when both are known), equal sub-formulas. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Formula)) {
			return false;
		}
		final Formula<?> other = (Formula<?>) obj;
		return tag == other.tag && sameData(other) && Arrays.equals(kids(), other.kids());
	}

	@Override
	public int hashCode() {
		if (hash == 0) {
			hash = 31 * (31 * tag + dataHash()) + Arrays.hashCode(kids());
		}
		return hash;
	}

	@Override
	public String toString() {
		return Printer.print(this, false);
	}

	/** As toString, with every declaration and polymorphic atom followed by ⦂ and its type. */
	public String toStringWithTypes() {
		return Printer.print(this, true);
	}
}
