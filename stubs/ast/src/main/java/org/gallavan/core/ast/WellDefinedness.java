/*
 * Stand-in for the platform's formula library, written from its callers:
 * the well-definedness predicate of a formula: the conditions under which its partial
 * operators (function application, ÷, mod, ^, card, min, max, inter, ⋂) are defined, taken
 * left to right with the guard of ∧ ∨ ⇒ and under the quantifiers. Exactly ⊤ when there is
 * none.
 */
package org.gallavan.core.ast;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

final class WellDefinedness {

	private final FormulaFactory ff;

	private WellDefinedness(FormulaFactory ff) {
		this.ff = ff;
	}

	/**
	 * The formula's typing is not checked here, and FUNIMAGE falls back on dom and ran of the
	 * function when its type gives no source or target; the library's WD computation throws
	 * IllegalStateException on a formula that is not type-checked.
	 */
	static Predicate of(Formula<?> formula, FormulaFactory ff) {
		return new WellDefinedness(ff).wd(formula);
	}

	private Predicate wd(Formula<?> f) {
		final List<Predicate> conds = new ArrayList<>();
		collect(f, conds);
		return and(conds);
	}

	private static boolean isTrue(Predicate p) {
		return p.getTag() == Formula.BTRUE;
	}

	private Predicate and(List<Predicate> all) {
		final List<Predicate> conds = new ArrayList<>(new LinkedHashSet<>(all));
		switch (conds.size()) {
		case 0: return ff.makeLiteralPredicate(Formula.BTRUE, null);
		case 1: return conds.get(0);
		default: return ff.makeAssociativePredicate(Formula.LAND, conds, null);
		}
	}

	private void collect(Formula<?> f, List<Predicate> out) {
		final Formula<?>[] kids = f.kids();
		switch (f.getTag()) {
		case Formula.LAND:
		case Formula.LOR:
			for (int i = 0; i < kids.length; i++) {
				final Predicate w = wd(kids[i]);
				if (isTrue(w)) {
					continue;
				}
				if (i == 0) {
					out.add(w);
				} else if (f.getTag() == Formula.LAND) { // the earlier conjuncts hold
					out.add(imp(and(preds(kids, i)), w));
				} else { // or one of the earlier disjuncts holds
					final List<Predicate> or = preds(kids, i);
					or.add(w);
					out.add(ff.makeAssociativePredicate(Formula.LOR, or, null));
				}
			}
			return;
		case Formula.LIMP:
			collect(kids[0], out);
			addIfNotTrue(imp((Predicate) kids[0], wd(kids[1])), out);
			return;
		case Formula.FORALL:
		case Formula.EXISTS:
			addIfNotTrue(forall(decls(f), wd(kids[kids.length - 1])), out);
			return;
		case Formula.QUNION:
		case Formula.QINTER:
		case Formula.CSET: {
			final QuantifiedExpression q = (QuantifiedExpression) f;
			final List<Predicate> inner = new ArrayList<>();
			collect(q.getPredicate(), inner);
			addIfNotTrue(imp(q.getPredicate(), wd(q.getExpression())), inner);
			addIfNotTrue(forall(decls(f), and(inner)), out);
			if (f.getTag() == Formula.QINTER) {
				out.add(ff.makeQuantifiedPredicate(Formula.EXISTS, q.getBoundIdentDecls(), q.getPredicate(), null));
			}
			return;
		}
		case Formula.BECOMES_SUCH_THAT:
			addIfNotTrue(forall(decls(f), wd(kids[kids.length - 1])), out);
			return;
		default:
			for (Formula<?> kid : kids) {
				collect(kid, out);
			}
			own(f, out);
		}
	}

	/** The condition of the node's own operator. */
	private void own(Formula<?> f, List<Predicate> out) {
		final Formula<?>[] kids = f.kids();
		switch (f.getTag()) {
		case Formula.FUNIMAGE: {
			final Expression fun = (Expression) kids[0];
			if (fun instanceof AtomicExpression) {
				return; // pred, succ, id, prj1, prj2 are total
			}
			out.add(rel(Formula.IN, (Expression) kids[1], ff.makeUnaryExpression(Formula.KDOM, fun, null)));
			final Type t = fun.getType();
			final Expression src = Type.src(t) != null ? Type.src(t).toExpression(ff)
					: ff.makeUnaryExpression(Formula.KDOM, fun, null);
			final Expression tgt = Type.tgt(t) != null ? Type.tgt(t).toExpression(ff)
					: ff.makeUnaryExpression(Formula.KRAN, fun, null);
			out.add(rel(Formula.IN, fun, ff.makeBinaryExpression(Formula.PFUN, src, tgt, null)));
			return;
		}
		case Formula.DIV:
			addIfNotTrue(rel(Formula.NOTEQUAL, (Expression) kids[1], zero()), out);
			return;
		case Formula.MOD:
			addIfNotTrue(rel(Formula.LE, zero(), (Expression) kids[0]), out);
			addIfNotTrue(rel(Formula.LT, zero(), (Expression) kids[1]), out);
			return;
		case Formula.EXPN:
			addIfNotTrue(rel(Formula.LE, zero(), (Expression) kids[0]), out);
			addIfNotTrue(rel(Formula.LE, zero(), (Expression) kids[1]), out);
			return;
		case Formula.KCARD:
			out.add(ff.makeSimplePredicate(Formula.KFINITE, (Expression) kids[0], null));
			return;
		case Formula.KINTER:
			out.add(notEmpty((Expression) kids[0]));
			return;
		case Formula.KMIN:
		case Formula.KMAX: {
			// s ≠ ∅ ∧ ∃b·∀x·x ∈ s ⇒ b ≤ x (x ≤ b for max)
			final Expression s = (Expression) kids[0];
			out.add(notEmpty(s));
			final Type z = ff.makeIntegerType();
			final BoundIdentifier b = new BoundIdentifier(1, null, z);
			final BoundIdentifier x = new BoundIdentifier(0, null, z);
			final Predicate bound = f.getTag() == Formula.KMIN ? rel(Formula.LE, b, x) : rel(Formula.LE, x, b);
			final Predicate body = imp(rel(Formula.IN, x, s.shiftBound(2)), bound);
			out.add(ff.makeQuantifiedPredicate(Formula.EXISTS, new BoundIdentDecl[] { decl("b", z) },
					ff.makeQuantifiedPredicate(Formula.FORALL, new BoundIdentDecl[] { decl("x", z) }, body, null),
					null));
			return;
		}
		default:
		}
	}

	private BoundIdentDecl decl(String name, Type type) {
		return ff.makeBoundIdentDecl(name, null, type);
	}

	private Expression zero() {
		return ff.makeIntegerLiteral(BigInteger.ZERO, null);
	}

	private Predicate notEmpty(Expression s) {
		return rel(Formula.NOTEQUAL, s, ff.makeEmptySet(s.getType(), null));
	}

	/** The comparison, or ⊤ when it compares two literals and holds. */
	private Predicate rel(int tag, Expression left, Expression right) {
		if (left instanceof IntegerLiteral && right instanceof IntegerLiteral) {
			final int c = ((IntegerLiteral) left).getValue().compareTo(((IntegerLiteral) right).getValue());
			if (tag == Formula.LE && c <= 0 || tag == Formula.LT && c < 0 || tag == Formula.NOTEQUAL && c != 0) {
				return ff.makeLiteralPredicate(Formula.BTRUE, null);
			}
		}
		return ff.makeRelationalPredicate(tag, left, right, null);
	}

	private Predicate imp(Predicate hyp, Predicate p) {
		return isTrue(p) ? p : ff.makeBinaryPredicate(Formula.LIMP, hyp, p, null);
	}

	private Predicate forall(BoundIdentDecl[] decls, Predicate p) {
		return isTrue(p) ? p : ff.makeQuantifiedPredicate(Formula.FORALL, decls, p, null);
	}

	private static void addIfNotTrue(Predicate p, List<Predicate> out) {
		if (!isTrue(p)) {
			out.add(p);
		}
	}

	private static BoundIdentDecl[] decls(Formula<?> f) {
		final int n = f.nbBound();
		final Formula<?>[] kids = f.kids();
		final int first = f instanceof Assignment ? ((Assignment) f).assigned.length : 0;
		return Arrays.copyOfRange(kids, first, first + n, BoundIdentDecl[].class);
	}

	private static List<Predicate> preds(Formula<?>[] kids, int n) {
		final List<Predicate> result = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			result.add((Predicate) kids[i]);
		}
		return result;
	}
}
