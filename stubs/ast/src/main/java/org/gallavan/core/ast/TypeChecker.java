/*
 * Stand-in for the platform's formula library, written from its callers:
 * type inference and checking of formulas against a type environment. Types are inferred by
 * unification over internal type variables (given sets, ℤ, BOOL, ℙ, ×); on success every expression
 * node and bound declaration gets its type. The environment passed in is never modified.
 */
package org.gallavan.core.ast;

import static org.gallavan.core.ast.Formula.*;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TypeChecker {

	/** An inference type: a variable (bound through ref), ℤ, BOOL, a given set, ℙ(a) or a×b. */
	private static final class T {
		static final int VAR = 0, INT = 1, BOOL = 2, GIVEN = 3, POW = 4, PROD = 5;
		final int kind;
		final String name;
		final T a, b;
		T ref;

		T(int kind, String name, T a, T b) {
			this.kind = kind;
			this.name = name;
			this.a = a;
			this.b = b;
		}
	}

	private static final T INT = new T(T.INT, null, null, null), BOOLEAN = new T(T.BOOL, null, null, null);

	static ITypeCheckResult check(Formula<?> formula, ITypeEnvironment env, Type expected) {
		return new TypeChecker(env).run(formula, expected);
	}

	private final ITypeEnvironment env;
	private final FormulaFactory ff = FormulaFactory.getDefault();
	private final List<ASTProblem> problems = new ArrayList<>();
	/** Types of the free identifiers not in the environment. */
	private final Map<String, T> inferred = new LinkedHashMap<>();
	/** Types of the declarations of the enclosing quantifiers, innermost last. */
	private final List<T> bound = new ArrayList<>();
	/** Every expression node and declaration met, with its inference type. */
	private final Map<Object, T> nodes = new IdentityHashMap<>();

	private TypeChecker(ITypeEnvironment env) {
		this.env = env;
	}

	private ITypeCheckResult run(Formula<?> formula, Type expected) {
		if (formula instanceof Expression) {
			T t = expr((Expression) formula);
			if (expected != null) {
				unify(t, of(expected), formula);
			}
		} else if (formula instanceof Predicate) {
			pred((Predicate) formula);
		} else if (formula instanceof Assignment) {
			assignment((Assignment) formula);
		} else {
			problem(formula, ProblemKind.UnexpectedSubFormulaKind, formula);
		}
		Map<Object, Type> types = new IdentityHashMap<>();
		if (problems.isEmpty()) {
			for (Map.Entry<Object, T> e : nodes.entrySet()) {
				Type type = type(e.getValue());
				if (type == null && isLeaf(e.getKey())) {
					problem((Formula<?>) e.getKey(), ProblemKind.TypeUnknown, e.getKey());
				}
				types.put(e.getKey(), type);
			}
			if (problems.isEmpty() && types.containsValue(null)) {
				problem(formula, ProblemKind.TypeUnknown, formula);
			}
		}
		if (problems.isEmpty()) {
			for (Map.Entry<Object, Type> e : types.entrySet()) {
				if (e.getKey() instanceof BoundIdentDecl) {
					((BoundIdentDecl) e.getKey()).setType(e.getValue());
				} else {
					((Expression) e.getKey()).setType(e.getValue());
				}
			}
		}
		ITypeEnvironment result = ff.makeTypeEnvironment();
		for (Map.Entry<String, T> e : inferred.entrySet()) {
			Type type = type(e.getValue());
			if (type != null) {
				result.addName(e.getKey(), type);
			}
		}
		return new TypeCheckResult(problems, result);
	}

	private static boolean isLeaf(Object node) {
		return node instanceof Identifier || node instanceof BoundIdentDecl || node instanceof AtomicExpression
				|| node instanceof SetExtension;
	}

	private void problem(Formula<?> at, ProblemKind kind, Object... args) {
		problems.add(new ASTProblem(at == null ? null : at.getSourceLocation(), kind, 1, args));
	}

	// ---------------------------------------------------------------- types and unification

	private static T var() {
		return new T(T.VAR, null, null, null);
	}

	private static T pow(T a) {
		return new T(T.POW, null, a, null);
	}

	private static T prod(T a, T b) {
		return new T(T.PROD, null, a, b);
	}

	private static T rel(T a, T b) {
		return pow(prod(a, b));
	}

	private static T find(T t) {
		while (t.kind == T.VAR && t.ref != null) {
			t = t.ref;
		}
		return t;
	}

	private T of(Type type) {
		if (type instanceof IntegerType) {
			return INT;
		} else if (type instanceof BooleanType) {
			return BOOLEAN;
		} else if (type instanceof GivenType) {
			return new T(T.GIVEN, ((GivenType) type).getName(), null, null);
		} else if (type instanceof PowerSetType) {
			return pow(of(type.getBaseType()));
		} else if (type instanceof ProductType) {
			return prod(of(((ProductType) type).getLeft()), of(((ProductType) type).getRight()));
		}
		return var();
	}

	/** The library type, or null while a variable is left. */
	private Type type(T t) {
		t = find(t);
		switch (t.kind) {
		case T.INT:
			return ff.makeIntegerType();
		case T.BOOL:
			return ff.makeBooleanType();
		case T.GIVEN:
			return ff.makeGivenType(t.name);
		case T.POW: {
			Type a = type(t.a);
			return a == null ? null : ff.makePowerSetType(a);
		}
		case T.PROD: {
			Type a = type(t.a), b = type(t.b);
			return a == null || b == null ? null : ff.makeProductType(a, b);
		}
		default:
			return null;
		}
	}

	private static String show(T t) {
		t = find(t);
		switch (t.kind) {
		case T.INT:
			return "ℤ";
		case T.BOOL:
			return "BOOL";
		case T.GIVEN:
			return t.name;
		case T.POW:
			return "ℙ(" + show(t.a) + ")";
		case T.PROD:
			T a = find(t.a), b = find(t.b);
			return (a.kind == T.PROD ? "(" + show(a) + ")" : show(a)) + "×"
					+ (b.kind == T.PROD ? "(" + show(b) + ")" : show(b));
		default:
			return "?";
		}
	}

	private static boolean occurs(T v, T t) {
		t = find(t);
		return t == v || (t.a != null && occurs(v, t.a)) || (t.b != null && occurs(v, t.b));
	}

	/** Unifies, reporting a problem at {@code at} when the two types cannot be made equal. */
	private void unify(T x, T y, Formula<?> at) {
		String before = show(x) + " / " + show(y);
		int r = unify(x, y);
		if (r == 1) {
			problem(at, ProblemKind.TypesDoNotMatch, show(x), show(y));
		} else if (r == 2) {
			problem(at, ProblemKind.Circularity, before);
		}
	}

	/** 0 = unified, 1 = mismatch, 2 = circular. */
	private static int unify(T x, T y) {
		x = find(x);
		y = find(y);
		if (x == y) {
			return 0;
		}
		if (x.kind == T.VAR || y.kind == T.VAR) {
			T v = x.kind == T.VAR ? x : y, t = v == x ? y : x;
			if (occurs(v, t)) {
				return 2;
			}
			v.ref = t;
			return 0;
		}
		if (x.kind != y.kind) {
			return 1;
		}
		switch (x.kind) {
		case T.GIVEN:
			return x.name.equals(y.name) ? 0 : 1;
		case T.POW:
			return unify(x.a, y.a);
		case T.PROD: {
			int r = unify(x.a, y.a);
			return r != 0 ? r : unify(x.b, y.b);
		}
		default:
			return 0;
		}
	}

	/** Unifies the type of {@code e} with a set type and answers its element type. */
	private T element(Expression e, T t) {
		T a = var();
		unify(t, pow(a), e);
		return a;
	}

	// ---------------------------------------------------------------- formulas

	private T expr(Expression e) {
		T t = exprType(e);
		if (e.getType() != null) {
			unify(t, of(e.getType()), e);
		}
		nodes.put(e, t);
		return t;
	}

	private T decl(BoundIdentDecl d) {
		T t = var();
		if (d.getType() != null) {
			unify(t, of(d.getType()), d);
		}
		nodes.put(d, t);
		return t;
	}

	private List<T> declare(BoundIdentDecl[] decls) {
		List<T> ts = new ArrayList<>();
		for (BoundIdentDecl d : decls) {
			ts.add(decl(d));
		}
		bound.addAll(ts);
		return ts;
	}

	private void undeclare(BoundIdentDecl[] decls) {
		bound.subList(bound.size() - decls.length, bound.size()).clear();
	}

	private T exprType(Expression e) {
		int tag = e.getTag();
		if (e instanceof FreeIdentifier) {
			String name = ((FreeIdentifier) e).getName();
			Type known = env.contains(name) ? env.getType(name) : null;
			return known != null ? of(known) : inferred.computeIfAbsent(name, n -> var());
		} else if (e instanceof BoundIdentifier) {
			int i = ((BoundIdentifier) e).getBoundIndex();
			return i < bound.size() ? bound.get(bound.size() - 1 - i) : var();
		} else if (e instanceof IntegerLiteral) {
			return INT;
		} else if (e instanceof SetExtension) {
			T a = var();
			for (Expression m : ((SetExtension) e).getMembers()) {
				unify(expr(m), a, m);
			}
			return pow(a);
		} else if (e instanceof BoolExpression) {
			pred(((BoolExpression) e).getPredicate());
			return BOOLEAN;
		} else if (e instanceof AtomicExpression) {
			return atomic(tag);
		} else if (e instanceof UnaryExpression) {
			return unary(tag, ((UnaryExpression) e).getChild());
		} else if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			return binary(e, tag, b.getLeft(), expr(b.getLeft()), b.getRight(), expr(b.getRight()));
		} else if (e instanceof AssociativeExpression) {
			return associative(tag, ((AssociativeExpression) e).getChildren());
		} else if (e instanceof QuantifiedExpression) {
			QuantifiedExpression q = (QuantifiedExpression) e;
			declare(q.getBoundIdentDecls());
			pred(q.getPredicate());
			T body = expr(q.getExpression());
			undeclare(q.getBoundIdentDecls());
			if (tag == CSET) {
				return pow(body);
			}
			return pow(element(q.getExpression(), body));
		}
		problem(e, ProblemKind.UnexpectedSubFormulaKind, e);
		return var();
	}

	private static T atomic(int tag) {
		switch (tag) {
		case INTEGER:
		case NATURAL:
		case NATURAL1:
			return pow(INT);
		case BOOL:
			return pow(BOOLEAN);
		case TRUE:
		case FALSE:
			return BOOLEAN;
		case KPRED:
		case KSUCC:
			return rel(INT, INT);
		case KPRJ1_GEN: {
			T a = var();
			return rel(prod(a, var()), a);
		}
		case KPRJ2_GEN: {
			T b = var();
			return rel(prod(var(), b), b);
		}
		case KID_GEN: {
			T a = var();
			return rel(a, a);
		}
		default: // EMPTYSET
			return pow(var());
		}
	}

	private T unary(int tag, Expression child) {
		T c = expr(child);
		switch (tag) {
		case KCARD:
			element(child, c);
			return INT;
		case POW:
		case POW1:
			element(child, c);
			return pow(c);
		case KUNION:
		case KINTER:
		{
			T set = element(child, c);
			element(child, set);
			return set;
		}
		case KMIN:
		case KMAX:
			unify(c, pow(INT), child);
			return INT;
		case UNMINUS:
			unify(c, INT, child);
			return INT;
		case KID: {
			T a = element(child, c);
			return rel(a, a);
		}
		default:
		}
		T a = var(), b = var();
		unify(c, rel(a, b), child);
		switch (tag) {
		case KDOM:
			return pow(a);
		case KRAN:
			return pow(b);
		case KPRJ1:
			return rel(prod(a, b), a);
		case KPRJ2:
			return rel(prod(a, b), b);
		default: // CONVERSE
			return rel(b, a);
		}
	}

	private T binary(Expression e, int tag, Expression l, T lt, Expression r, T rt) {
		switch (tag) {
		case MAPSTO:
			return prod(lt, rt);
		case UPTO:
		case MINUS:
		case DIV:
		case MOD:
		case EXPN:
			unify(lt, INT, l);
			unify(rt, INT, r);
			return tag == UPTO ? pow(INT) : INT;
		case SETMINUS:
			unify(rt, lt, e);
			element(l, lt);
			return lt;
		case CPROD:
			return rel(element(l, lt), element(r, rt));
		case FUNIMAGE:
		case RELIMAGE: {
			T a = var(), b = var();
			unify(lt, rel(a, b), l);
			unify(rt, tag == FUNIMAGE ? a : pow(a), r);
			return tag == FUNIMAGE ? b : pow(b);
		}
		case DOMRES:
		case DOMSUB: {
			T a = element(l, lt), b = var();
			unify(rt, rel(a, b), r);
			return rt;
		}
		case RANRES:
		case RANSUB: {
			T a = var(), b = element(r, rt);
			unify(lt, rel(a, b), l);
			return lt;
		}
		case DPROD: {
			T a = var(), b = var(), c = var();
			unify(lt, rel(a, b), l);
			unify(rt, rel(a, c), r);
			return rel(a, prod(b, c));
		}
		case PPROD: {
			T a = var(), b = var(), c = var(), d = var();
			unify(lt, rel(a, b), l);
			unify(rt, rel(c, d), r);
			return rel(prod(a, c), prod(b, d));
		}
		default: // REL ... TBIJ: sets of relations
			return pow(rel(element(l, lt), element(r, rt)));
		}
	}

	private T associative(int tag, Expression[] children) {
		if (tag == PLUS || tag == MUL) {
			for (Expression c : children) {
				unify(expr(c), INT, c);
			}
			return INT;
		}
		if (tag == FCOMP || tag == BCOMP) {
			// r ; s ; t relates the domain of the first to the range of the last (∘ reads backwards)
			T first = var(), cur = first;
			for (int i = 0; i < children.length; i++) {
				Expression c = children[tag == FCOMP ? i : children.length - 1 - i];
				T next = var();
				unify(expr(c), rel(cur, next), c);
				cur = next;
			}
			return rel(first, cur);
		}
		T t = tag == OVR ? rel(var(), var()) : pow(var()); // BUNION, BINTER, OVR
		for (Expression c : children) {
			unify(expr(c), t, c);
		}
		return t;
	}

	private void pred(Predicate p) {
		if (p instanceof RelationalPredicate) {
			RelationalPredicate r = (RelationalPredicate) p;
			T l = expr(r.getLeft()), rt = expr(r.getRight());
			switch (p.getTag()) {
			case EQUAL:
			case NOTEQUAL:
				unify(l, rt, r.getRight());
				break;
			case LT:
			case LE:
			case GT:
			case GE:
				unify(l, INT, r.getLeft());
				unify(rt, INT, r.getRight());
				break;
			case IN:
			case NOTIN:
				unify(rt, pow(l), r.getRight());
				break;
			default: // SUBSET, SUBSETEQ and negations
				element(r.getLeft(), l);
				unify(rt, l, r.getRight());
			}
		} else if (p instanceof AssociativePredicate) {
			for (Predicate c : ((AssociativePredicate) p).getChildren()) {
				pred(c);
			}
		} else if (p instanceof BinaryPredicate) {
			pred(((BinaryPredicate) p).getLeft());
			pred(((BinaryPredicate) p).getRight());
		} else if (p instanceof UnaryPredicate) {
			pred(((UnaryPredicate) p).getChild());
		} else if (p instanceof QuantifiedPredicate) {
			QuantifiedPredicate q = (QuantifiedPredicate) p;
			declare(q.getBoundIdentDecls());
			pred(q.getPredicate());
			undeclare(q.getBoundIdentDecls());
		} else if (p instanceof SimplePredicate) {
			Expression e = ((SimplePredicate) p).getExpression();
			element(e, expr(e));
		} else if (p instanceof MultiplePredicate) {
			T t = pow(var());
			for (Expression e : ((MultiplePredicate) p).getChildren()) {
				unify(expr(e), t, e);
			}
		} else if (!(p instanceof LiteralPredicate)) {
			problem(p, ProblemKind.UnexpectedSubFormulaKind, p);
		}
	}

	private void assignment(Assignment a) {
		if (a instanceof BecomesEqualTo) {
			FreeIdentifier[] idents = ((BecomesEqualTo) a).getAssignedIdentifiers();
			Expression[] values = ((BecomesEqualTo) a).getExpressions();
			for (int i = 0; i < idents.length; i++) {
				unify(expr(values[i]), expr(idents[i]), values[i]);
			}
		} else if (a instanceof BecomesMemberOf) {
			BecomesMemberOf m = (BecomesMemberOf) a;
			unify(expr(m.getSet()), pow(expr(m.getAssignedIdentifiers()[0])), m.getSet());
		} else if (a instanceof BecomesSuchThat) {
			BecomesSuchThat s = (BecomesSuchThat) a;
			FreeIdentifier[] idents = s.getAssignedIdentifiers();
			List<T> primed = declare(s.getPrimedIdents());
			for (int i = 0; i < idents.length; i++) {
				unify(primed.get(i), expr(idents[i]), idents[i]);
			}
			pred(s.getCondition());
			undeclare(s.getPrimedIdents());
		} else {
			problem(a, ProblemKind.UnexpectedSubFormulaKind, a);
		}
	}
}
