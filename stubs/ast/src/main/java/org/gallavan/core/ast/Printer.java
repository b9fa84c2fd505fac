/*
 * Stand-in for the platform's formula library, written from its callers:
 * prints formulas in the Event-B mathematical notation. Sub-formulas are put between brackets
 * when their operator binds less than the context needs (see the priorities below), so that
 * the text parses back to the same tree. With types, declarations and polymorphic atoms get
 * "⦂ type" (an annotated atom is printed between brackets).
 */
package org.gallavan.core.ast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Printer {

	// priorities, loosest first; an operand is bracketed when its priority is below what the
	// context asks (an infix operand must bind strictly more than its operator, except the
	// left operand of ↦, which groups to the left)
	static final int QUANTIFIED = 0;
	static final int MAPLET = 1, ARROW = 2, SETOP = 3, RANGE = 4, ADD = 5, MULT = 6, UNARY_MINUS = 7,
			POWER = 8, POSTFIX = 9, ATOM = 10;
	static final int IMPL = 1, ANDOR = 2, NEG = 3, PRED_ATOM = 4;

	static int prio(int tag) {
		switch (tag) {
		case Formula.MAPSTO: return MAPLET;
		case Formula.REL: case Formula.TREL: case Formula.SREL: case Formula.STREL: case Formula.PFUN:
		case Formula.TFUN: case Formula.PINJ: case Formula.TINJ: case Formula.PSUR: case Formula.TSUR:
		case Formula.TBIJ: return ARROW;
		case Formula.UPTO: return RANGE;
		case Formula.PLUS: case Formula.MINUS: return ADD;
		case Formula.MUL: case Formula.DIV: case Formula.MOD: return MULT;
		case Formula.UNMINUS: return UNARY_MINUS;
		case Formula.EXPN: return POWER;
		case Formula.FUNIMAGE: case Formula.RELIMAGE: case Formula.CONVERSE: return POSTFIX;
		default: return SETOP; // the other binary and associative set operators
		}
	}

	static String op(int tag) {
		switch (tag) {
		case Formula.EQUAL: return "=";
		case Formula.NOTEQUAL: return "\u2260";
		case Formula.LT: return "<";
		case Formula.LE: return "\u2264";
		case Formula.GT: return ">";
		case Formula.GE: return "\u2265";
		case Formula.IN: return "\u2208";
		case Formula.NOTIN: return "\u2209";
		case Formula.SUBSET: return "\u2282";
		case Formula.NOTSUBSET: return "\u2284";
		case Formula.SUBSETEQ: return "\u2286";
		case Formula.NOTSUBSETEQ: return "\u2288";
		case Formula.MAPSTO: return "\u21a6";
		case Formula.REL: return "\u2194";
		case Formula.TREL: return "\ue100";
		case Formula.SREL: return "\ue101";
		case Formula.STREL: return "\ue102";
		case Formula.PFUN: return "\u21f8";
		case Formula.TFUN: return "\u2192";
		case Formula.PINJ: return "\u2914";
		case Formula.TINJ: return "\u21a3";
		case Formula.PSUR: return "\u2900";
		case Formula.TSUR: return "\u21a0";
		case Formula.TBIJ: return "\u2916";
		case Formula.SETMINUS: return "\u2216";
		case Formula.CPROD: return "\u00d7";
		case Formula.DPROD: return "\u2297";
		case Formula.PPROD: return "\u2225";
		case Formula.DOMRES: return "\u25c1";
		case Formula.DOMSUB: return "\u2a64";
		case Formula.RANRES: return "\u25b7";
		case Formula.RANSUB: return "\u2a65";
		case Formula.UPTO: return "\u2025";
		case Formula.MINUS: return "\u2212";
		case Formula.DIV: return "\u00f7";
		case Formula.MOD: return "mod";
		case Formula.EXPN: return "^";
		case Formula.LIMP: return "\u21d2";
		case Formula.LEQV: return "\u21d4";
		case Formula.BUNION: return "\u222a";
		case Formula.BINTER: return "\u2229";
		case Formula.BCOMP: return "\u2218";
		case Formula.FCOMP: return ";";
		case Formula.OVR: return "\ue103";
		case Formula.PLUS: return "+";
		case Formula.MUL: return "\u2217";
		case Formula.LAND: return "\u2227";
		case Formula.LOR: return "\u2228";
		case Formula.INTEGER: return "\u2124";
		case Formula.NATURAL: return "\u2115";
		case Formula.NATURAL1: return "\u21151";
		case Formula.BOOL: return "BOOL";
		case Formula.TRUE: return "TRUE";
		case Formula.FALSE: return "FALSE";
		case Formula.EMPTYSET: return "\u2205";
		case Formula.KPRED: return "pred";
		case Formula.KSUCC: return "succ";
		case Formula.KPRJ1_GEN: case Formula.KPRJ1: return "prj1";
		case Formula.KPRJ2_GEN: case Formula.KPRJ2: return "prj2";
		case Formula.KID_GEN: case Formula.KID: return "id";
		case Formula.KBOOL: return "bool";
		case Formula.BTRUE: return "\u22a4";
		case Formula.BFALSE: return "\u22a5";
		case Formula.KFINITE: return "finite";
		case Formula.NOT: return "\u00ac";
		case Formula.KCARD: return "card";
		case Formula.POW: return "\u2119";
		case Formula.POW1: return "\u21191";
		case Formula.KUNION: return "union";
		case Formula.KINTER: return "inter";
		case Formula.KDOM: return "dom";
		case Formula.KRAN: return "ran";
		case Formula.KMIN: return "min";
		case Formula.KMAX: return "max";
		case Formula.CONVERSE: return "\u223c";
		case Formula.UNMINUS: return "\u2212";
		case Formula.QUNION: return "\u22c3";
		case Formula.QINTER: return "\u22c2";
		case Formula.FORALL: return "\u2200";
		case Formula.EXISTS: return "\u2203";
		case Formula.KPARTITION: return "partition";
		case Formula.BECOMES_EQUAL_TO: return "\u2254";
		case Formula.BECOMES_MEMBER_OF: return ":\u2208";
		case Formula.BECOMES_SUCH_THAT: return ":\u2223";
		default: throw new IllegalArgumentException("tag " + tag);
		}
	}

	static String print(Formula<?> formula, boolean withTypes) {
		final Printer p = new Printer(formula, withTypes);
		formula.print(p);
		return p.sb.toString();
	}

	final boolean withTypes;
	private final StringBuilder sb = new StringBuilder();
	/** Names of the bound identifiers in scope, outermost first. */
	private final List<String> bound = new ArrayList<>();
	/** Names a declaration must not take: those of the free identifiers. */
	private final Set<String> reserved = new HashSet<>();

	private Printer(Formula<?> formula, boolean withTypes) {
		this.withTypes = withTypes;
		for (FreeIdentifier ident : formula.getFreeIdentifiers()) {
			reserved.add(ident.getName());
		}
	}

	void append(String text) {
		sb.append(text);
	}

	/** Prints a sub-formula, between brackets when it binds less than min. */
	void sub(Formula<?> f, int min) {
		if (f.prio() < min) {
			sb.append('(');
			f.print(this);
			sb.append(')');
		} else {
			f.print(this);
		}
	}

	/** Prints the formulas separated by ", ". */
	void list(Formula<?>[] fs, int min) {
		for (int i = 0; i < fs.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sub(fs[i], min);
		}
	}

	/** An atom; when printing types and type is known, "(atom⦂type)". */
	void atom(String text, Type type) {
		if (withTypes && type != null) {
			sb.append('(').append(text).append('\u2982').append(type).append(')');
		} else {
			sb.append(text);
		}
	}

	void typeOf(Type type) {
		if (withTypes && type != null) {
			sb.append('\u2982').append(type);
		}
	}

	String boundName(int index) {
		final int i = bound.size() - 1 - index;
		return i >= 0 ? bound.get(i) : "$" + (-1 - i);
	}

	/**
	 * Brings the declarations into scope, renaming one whose name is already in scope or is
	 * the name of a free identifier; returns the names given.
	 */
	String[] declare(BoundIdentDecl[] decls) {
		final String[] names = new String[decls.length];
		for (int i = 0; i < decls.length; i++) {
			final String base = decls[i].getName();
			String name = base;
			for (int k = 0; reserved.contains(name) || bound.contains(name); k++) {
				name = base + k;
			}
			names[i] = name;
			bound.add(name);
		}
		return names;
	}

	void undeclare(int n) {
		for (int i = 0; i < n; i++) {
			bound.remove(bound.size() - 1);
		}
	}

	/** Prints the declarations "x, y" (with their types when printing types). */
	void declList(BoundIdentDecl[] decls, String[] names) {
		for (int i = 0; i < decls.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(names[i]);
			typeOf(decls[i].getType());
		}
	}

	/** Prints a quantifier "Q x, y·" and brings its declarations into scope. */
	String[] binder(String quantifier, BoundIdentDecl[] decls) {
		sb.append(quantifier);
		final String[] names = declare(decls);
		declList(decls, names);
		sb.append('\u00b7');
		return names;
	}
}
