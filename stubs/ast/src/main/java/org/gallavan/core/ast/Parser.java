/*
 * Stand-in for the platform's formula library, written from its callers:
 * the parser of the Event-B mathematical notation (Unicode, with a few ASCII spellings).
 * Problems are reported through the IParseResult, never thrown. Names bound by an enclosing
 * quantifier become BoundIdentifiers with de Bruijn indices (0 = last declared of the innermost).
 */
package org.gallavan.core.ast;

import static org.gallavan.core.ast.Formula.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

class Parser {

	private static final class Tok {
		final String kind, text;
		final int start, end; // end inclusive

		Tok(String kind, String text, int start, int end) {
			this.kind = kind;
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	/** Internal: the first syntax error, caught at the top (or by a backtracking attempt). */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final ASTProblem problem;
		final int at;

		Fail(ASTProblem problem, int at) {
			super(null, null, false, false);
			this.problem = problem;
			this.at = at;
		}
	}

	private static final String ID = "identifier", INT = "integer", EOF = "end of formula";

	/** Symbols: longest match first; the value is the canonical (Unicode) kind. */
	private static final Map<String, String> SYMBOLS = new HashMap<>();
	private static final Map<String, Integer> KEYWORD_ATOMS = new HashMap<>(), UNARY = new HashMap<>(),
			ARROWS = new HashMap<>(), SET_OPS = new HashMap<>(), ASSOC_SET_OPS = new HashMap<>(),
			RELOPS = new HashMap<>();
	private static final java.util.Set<String> KEYWORDS = java.util.Set.of("dom", "ran", "card", "min", "max",
			"pred", "succ", "id", "prj1", "prj2", "union", "inter", "partition", "finite", "bool", "BOOL", "TRUE",
			"FALSE", "mod");
	private static int maxSymbol;

	static {
		for (String s : "∧ ∨ ¬ ⇒ ⇔ ∀ ∃ · ∈ ∉ ⊆ ⊂ ⊈ ⊄ = ≠ < ≤ > ≥ ℕ ℕ1 ℤ ⊤ ⊥ ∅ ℙ ℙ1 × ↦ ↔ ⇸ → ⤔ ↣ ⤀ ↠ ⤖ ∪ ∩ ∖ ◁ ⩤ ▷ ⩥ ; ∘ ⊗ ∥ ∼ ( ) [ ] { } , + − ∗ ÷ ^ ‥ λ ∣ ⋃ ⋂ ≔ :∈ :∣ ⦂ \uE100 \uE101 \uE102 \uE103"
				.split(" ")) {
			SYMBOLS.put(s, s);
		}
		String[] ascii = { "-", "−", "*", "∗", "/", "÷", "..", "‥", "<=", "≤", ">=", "≥", "/=", "≠", ":", "∈", "/:",
				"∉", "&", "∧", "=>", "⇒", "<=>", "⇔", "!", "∀", "#", "∃", ".", "·", "•", "·", "|", "∣", ":=", "≔",
				"::", ":∈", ":|", ":∣", "|->", "↦", "<->", "↔", "-->", "→", "+->", "⇸", ">->", "↣", ">+>", "⤔",
				"->>", "↠", "+->>", "⤀", ">->>", "⤖", "<<->", "\uE100", "<->>", "\uE101", "<<->>", "\uE102", "<+",
				"\uE103", "<:", "⊆", "<<:", "⊂", "/<:", "⊈", "/<<:", "⊄", "\\/", "∪", "/\\", "∩", "\\", "∖", "**",
				"×", "~", "∼", "%", "λ", "<|", "◁", "<<|", "⩤", "|>", "▷", "|>>", "⩥", "><", "⊗", "||", "∥" };
		for (int i = 0; i < ascii.length; i += 2) {
			SYMBOLS.put(ascii[i], ascii[i + 1]);
		}
		for (String s : SYMBOLS.keySet()) {
			maxSymbol = Math.max(maxSymbol, s.length());
		}
		put(KEYWORD_ATOMS, "ℕ", NATURAL, "ℕ1", NATURAL1, "ℤ", INTEGER, "BOOL", BOOL, "TRUE", TRUE, "FALSE", FALSE,
				"pred", KPRED, "succ", KSUCC);
		put(UNARY, "ℙ", POW, "ℙ1", POW1, "dom", KDOM, "ran", KRAN, "card", KCARD, "min", KMIN, "max", KMAX,
				"union", KUNION, "inter", KINTER, "id", KID, "prj1", KPRJ1, "prj2", KPRJ2);
		put(ARROWS, "↔", REL, "\uE100", TREL, "\uE101", SREL, "\uE102", STREL, "⇸", PFUN, "→", TFUN, "⤔", PINJ,
				"↣", TINJ, "⤀", PSUR, "↠", TSUR, "⤖", TBIJ);
		put(SET_OPS, "∖", SETMINUS, "×", CPROD, "⊗", DPROD, "∥", PPROD, "◁", DOMRES, "⩤", DOMSUB, "▷", RANRES,
				"⩥", RANSUB);
		put(ASSOC_SET_OPS, "∪", BUNION, "∩", BINTER, "∘", BCOMP, ";", FCOMP, "\uE103", OVR);
		put(RELOPS, "=", EQUAL, "≠", NOTEQUAL, "<", LT, "≤", LE, ">", GT, "≥", GE, "∈", IN, "∉", NOTIN, "⊂", SUBSET,
				"⊄", NOTSUBSET, "⊆", SUBSETEQ, "⊈", NOTSUBSETEQ);
	}

	private static void put(Map<String, Integer> map, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], (Integer) kv[i + 1]);
		}
	}

	private final FormulaFactory ff;
	private final String text;
	private final LanguageVersion version;
	private final Object origin;
	private final List<Tok> toks = new ArrayList<>();
	private int pos;
	/** Names declared by the enclosing quantifiers, innermost last. */
	private final List<String> bound = new ArrayList<>();
	/** Free identifiers built so far, and every name declared so far (both undone on backtracking). */
	private final List<FreeIdentifier> frees = new ArrayList<>();
	private final List<String> declared = new ArrayList<>();

	Parser(FormulaFactory ff, String text, LanguageVersion version, Object origin) {
		this.ff = ff;
		this.text = text == null ? "" : text;
		// The version is only handed to the ParseResult, so the text is read the same way for
		// every version; the library's grammar changes with the version, and for example its unary
		// forms id(S), prj1(S) and prj2(S) belong to the first version only.
		this.version = version;
		this.origin = origin;
	}

	IParseResult parseExpression() {
		return run(0);
	}

	IParseResult parsePredicate() {
		return run(1);
	}

	IParseResult parseAssignment() {
		return run(2);
	}

	IParseResult parseType() {
		return run(3);
	}

	private IParseResult run(int what) {
		ParseResult result = new ParseResult(version);
		try {
			lex();
			Formula<?> f = null;
			switch (what) {
			case 0:
				f = expression();
				break;
			case 1:
				f = predicate();
				break;
			case 2:
				f = assignment();
				break;
			default:
				result.type = toType(expression());
			}
			if (!at(EOF)) {
				throw unexpected("end of formula");
			}
			for (FreeIdentifier fi : frees) {
				if (declared.contains(fi.getName())) {
					throw fail(fi.getSourceLocation(), ProblemKind.FreeIdentifierHasBoundOccurences, fi.getName());
				}
			}
			if (f instanceof Expression) {
				result.expression = (Expression) f;
			} else if (f instanceof Predicate) {
				result.predicate = (Predicate) f;
			} else if (f instanceof Assignment) {
				result.assignment = (Assignment) f;
			}
		} catch (Fail e) {
			result.problems.add(e.problem);
		}
		return result;
	}

	// ---------------------------------------------------------------- lexer

	private void lex() {
		int i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isDigit(c)) {
				int j = i;
				while (j < n && Character.isDigit(text.charAt(j))) {
					j++;
				}
				toks.add(new Tok(INT, text.substring(i, j), i, j - 1));
				i = j;
			} else if (identChar(c) && !Character.isDigit(c)) {
				int j = i;
				while (j < n && identChar(text.charAt(j))) {
					j++;
				}
				while (j < n && text.charAt(j) == '\'') {
					j++;
				}
				String word = text.substring(i, j);
				toks.add(new Tok(KEYWORDS.contains(word) ? word : ID, word, i, j - 1));
				i = j;
			} else {
				String kind = null;
				int len = Math.min(maxSymbol, n - i);
				for (; len > 0; len--) {
					kind = SYMBOLS.get(text.substring(i, i + len));
					if (kind != null) {
						break;
					}
				}
				if (kind == null) {
					// An unknown character ends the parse with a SyntaxError in this stub; the
					// library's lexer reports a LexerError instead and goes on without that
					// character.
					throw fail(new SourceLocation(i, i, origin), ProblemKind.SyntaxError,
							"unknown character '" + c + "'");
				}
				toks.add(new Tok(kind, text.substring(i, i + len), i, i + len - 1));
				i += len;
			}
		}
		toks.add(new Tok(EOF, "", n, n));
	}

	private static boolean identChar(char c) {
		return (Character.isLetterOrDigit(c) || c == '_') && "λℕℤℙ".indexOf(c) < 0;
	}

	// ---------------------------------------------------------------- helpers

	private Tok tok() {
		return toks.get(pos);
	}

	private boolean at(String kind) {
		return tok().kind.equals(kind);
	}

	private boolean accept(String kind) {
		if (at(kind)) {
			pos++;
			return true;
		}
		return false;
	}

	private Tok expect(String kind) {
		if (!at(kind)) {
			if (at(EOF) && (kind.equals(")") || kind.equals("]") || kind.equals("}"))) {
				throw fail(loc(pos, pos), ProblemKind.UnmatchedTokens, kind);
			}
			throw unexpected(kind);
		}
		return toks.get(pos++);
	}

	private SourceLocation loc(int fromTok, int toTok) {
		return new SourceLocation(toks.get(fromTok).start, toks.get(Math.max(fromTok, toTok)).end, origin);
	}

	/** Location from token {@code s} to the last consumed token. */
	private SourceLocation loc(int s) {
		return loc(s, pos - 1);
	}

	private Fail fail(SourceLocation l, ProblemKind kind, Object... args) {
		return new Fail(new ASTProblem(l, kind, 1, args), pos);
	}

	private Fail unexpected(String expected) {
		Tok t = tok();
		return fail(loc(pos, pos), ProblemKind.UnexpectedSymbol, expected, t.kind.equals(EOF) ? EOF : t.text);
	}

	/** Backtracking state: token position, free identifiers met, names declared. */
	private int[] mark() {
		return new int[] { pos, frees.size(), declared.size() };
	}

	private void reset(int[] m) {
		pos = m[0];
		frees.subList(m[1], frees.size()).clear();
		declared.subList(m[2], declared.size()).clear();
	}

	private void push(List<BoundIdentDecl> decls) {
		for (BoundIdentDecl d : decls) {
			bound.add(d.getName());
			declared.add(d.getName());
		}
	}

	private void pop(List<BoundIdentDecl> decls) {
		bound.subList(bound.size() - decls.size(), bound.size()).clear();
	}

	// ---------------------------------------------------------------- predicates

	Predicate predicate() {
		int s = pos;
		Predicate p = assocPredicate();
		if (at("⇒") || at("⇔")) {
			int tag = at("⇒") ? LIMP : LEQV;
			pos++;
			Predicate q = assocPredicate();
			p = ff.makeBinaryPredicate(tag, p, q, loc(s));
			if (at("⇒") || at("⇔")) {
				throw fail(loc(pos, pos), ProblemKind.SyntaxError, "parentheses needed around " + tok().text);
			}
		}
		return p;
	}

	private Predicate assocPredicate() {
		int s = pos;
		Predicate p = unaryPredicate();
		if (at("∧") || at("∨")) {
			String op = tok().kind;
			List<Predicate> children = new ArrayList<>();
			children.add(p);
			while (accept(op)) {
				children.add(unaryPredicate());
			}
			if (at("∧") || at("∨")) {
				throw fail(loc(pos, pos), ProblemKind.SyntaxError, "parentheses needed to mix ∧ and ∨");
			}
			p = ff.makeAssociativePredicate(op.equals("∧") ? LAND : LOR, children, loc(s));
		}
		return p;
	}

	private Predicate unaryPredicate() {
		int s = pos;
		switch (tok().kind) {
		case "¬":
			pos++;
			return ff.makeUnaryPredicate(NOT, unaryPredicate(), loc(s));
		case "∀":
		case "∃": {
			int tag = at("∀") ? FORALL : EXISTS;
			pos++;
			List<BoundIdentDecl> decls = declarations();
			expect("·");
			push(decls);
			Predicate p = predicate();
			pop(decls);
			return ff.makeQuantifiedPredicate(tag, decls, p, loc(s));
		}
		case "⊤":
		case "⊥":
			pos++;
			return ff.makeLiteralPredicate(toks.get(s).kind.equals("⊤") ? BTRUE : BFALSE, loc(s));
		case "partition": {
			pos++;
			expect("(");
			List<Expression> children = new ArrayList<>();
			do {
				children.add(expression());
			} while (accept(","));
			expect(")");
			return ff.makeMultiplePredicate(KPARTITION, children, loc(s));
		}
		case "finite": {
			pos++;
			expect("(");
			Expression e = expression();
			expect(")");
			return ff.makeSimplePredicate(KFINITE, e, loc(s));
		}
		case "(": {
			// a bracketed predicate, or a relation whose left side starts with a bracket
			int[] m = mark();
			Fail first;
			try {
				pos++;
				Predicate p = predicate();
				expect(")");
				return p;
			} catch (Fail f) {
				first = f;
				reset(m);
			}
			try {
				return relation();
			} catch (Fail f) {
				throw f.at >= first.at ? f : first;
			}
		}
		default:
			return relation();
		}
	}

	private Predicate relation() {
		int s = pos;
		Expression left = expression();
		Integer tag = RELOPS.get(tok().kind);
		if (tag == null) {
			throw unexpected("relational operator");
		}
		pos++;
		Expression right = expression();
		if (RELOPS.containsKey(tok().kind)) {
			throw fail(loc(pos, pos), ProblemKind.SyntaxError, "parentheses needed around " + tok().text);
		}
		return ff.makeRelationalPredicate(tag, left, right, loc(s));
	}

	/** ident [⦂ type] {, ident [⦂ type]} */
	private List<BoundIdentDecl> declarations() {
		List<BoundIdentDecl> decls = new ArrayList<>();
		do {
			decls.add(declaration());
		} while (accept(","));
		checkDistinct(decls);
		return decls;
	}

	private BoundIdentDecl declaration() {
		int s = pos;
		String name = expect(ID).text;
		if (accept("⦂")) {
			Type type = typeExpr();
			return ff.makeBoundIdentDecl(name, loc(s, s), type);
		}
		return ff.makeBoundIdentDecl(name, loc(s, s));
	}

	private void checkDistinct(List<BoundIdentDecl> decls) {
		for (int i = 0; i < decls.size(); i++) {
			for (int j = 0; j < i; j++) {
				if (decls.get(i).getName().equals(decls.get(j).getName())) {
					throw fail(decls.get(i).getSourceLocation(), ProblemKind.BoundIdentifierIsAlreadyBound,
							decls.get(i).getName());
				}
			}
		}
	}

	/** Declarations followed by {@code ·}, or null (nothing consumed) when the text is not of that form. */
	private List<BoundIdentDecl> tryDeclarations() {
		int[] m = mark();
		try {
			List<BoundIdentDecl> decls = new ArrayList<>();
			do {
				decls.add(declaration());
			} while (accept(","));
			expect("·");
			return decls;
		} catch (Fail f) {
			reset(m);
			return null;
		}
	}

	// ---------------------------------------------------------------- expressions

	Expression expression() {
		int s = pos;
		Expression e = relationSet();
		while (accept("↦")) {
			e = ff.makeBinaryExpression(MAPSTO, e, relationSet(), loc(s));
		}
		return e;
	}

	private Expression relationSet() {
		int s = pos;
		Expression e = setExpression();
		Integer tag;
		while ((tag = ARROWS.get(tok().kind)) != null) {
			pos++;
			e = ff.makeBinaryExpression(tag, e, setExpression(), loc(s));
		}
		return e;
	}

	private Expression setExpression() {
		int s = pos;
		Expression e = interval();
		for (;;) {
			String op = tok().kind;
			Integer tag = SET_OPS.get(op);
			if (tag != null) {
				pos++;
				e = ff.makeBinaryExpression(tag, e, interval(), loc(s));
			} else if ((tag = ASSOC_SET_OPS.get(op)) != null) {
				// A mix of ∪ and ∩ is accepted here and grouped from the left, so a ∪ b ∩ c gives
				// (a ∪ b) ∩ c; the library rejects that mix without brackets as incompatible
				// operators.
				e = associative(tag, op, e, this::interval, s);
			} else {
				return e;
			}
		}
	}

	/** first op operand op operand …, as one associative expression of that tag. */
	private Expression associative(int tag, String op, Expression first, Supplier<Expression> operand, int s) {
		List<Expression> children = new ArrayList<>();
		children.add(first);
		while (accept(op)) {
			children.add(operand.get());
		}
		return ff.makeAssociativeExpression(tag, children, loc(s));
	}

	private Expression interval() {
		int s = pos;
		Expression e = arithmetic();
		if (accept("‥")) {
			e = ff.makeBinaryExpression(UPTO, e, arithmetic(), loc(s));
		}
		return e;
	}

	private Expression arithmetic() {
		int s = pos;
		Expression e = term();
		for (;;) {
			if (at("+")) {
				e = associative(PLUS, "+", e, this::term, s);
			} else if (accept("−")) {
				e = ff.makeBinaryExpression(MINUS, e, term(), loc(s));
			} else {
				return e;
			}
		}
	}

	private Expression term() {
		int s = pos;
		Expression e = signed();
		for (;;) {
			if (at("∗")) {
				e = associative(MUL, "∗", e, this::signed, s);
			} else if (at("÷") || at("mod")) {
				int tag = at("÷") ? DIV : MOD;
				pos++;
				e = ff.makeBinaryExpression(tag, e, signed(), loc(s));
			} else {
				return e;
			}
		}
	}

	private Expression signed() {
		int s = pos;
		if (accept("−")) {
			return ff.makeUnaryExpression(UNMINUS, signed(), loc(s));
		}
		Expression e = postfix();
		while (accept("^")) {
			e = ff.makeBinaryExpression(EXPN, e, postfix(), loc(s));
		}
		return e;
	}

	private Expression postfix() {
		int s = pos;
		Expression e = primary();
		for (;;) {
			if (accept("(")) {
				Expression arg = expression();
				expect(")");
				e = ff.makeBinaryExpression(FUNIMAGE, e, arg, loc(s));
			} else if (accept("[")) {
				Expression arg = expression();
				expect("]");
				e = ff.makeBinaryExpression(RELIMAGE, e, arg, loc(s));
			} else if (accept("∼")) {
				e = ff.makeUnaryExpression(CONVERSE, e, loc(s));
			} else {
				return e;
			}
		}
	}

	private Expression primary() {
		int s = pos;
		String kind = tok().kind;
		switch (kind) {
		case ID:
			return identifier();
		case INT:
			pos++;
			return ff.makeIntegerLiteral(new BigInteger(toks.get(s).text), loc(s));
		case "(": {
			pos++;
			Expression e = expression();
			expect(")");
			return e;
		}
		case "{":
			return braces();
		case "∅": {
			pos++;
			Type type = accept("⦂") ? typeExpr() : null;
			return type == null ? ff.makeAtomicExpression(EMPTYSET, loc(s)) : ff.makeEmptySet(type, loc(s));
		}
		case "id":
		case "prj1":
		case "prj2":
			// With a bracket next, id, prj1 and prj2 give the unary form whatever the version;
			// under the library's second version only the atom exists, so id(x) there is the atom
			// applied as a function.
			if (toks.get(pos + 1).kind.equals("(")) {
				break; // the unary form
			}
			pos++;
			return typed(ff.makeAtomicExpression(
					kind.equals("id") ? KID_GEN : kind.equals("prj1") ? KPRJ1_GEN : KPRJ2_GEN, loc(s)));
		case "bool": {
			pos++;
			expect("(");
			Predicate p = predicate();
			expect(")");
			return ff.makeBoolExpression(p, loc(s));
		}
		case "λ":
			return lambda();
		case "⋃":
		case "⋂":
			return quantifiedUnion();
		default:
		}
		Integer tag = KEYWORD_ATOMS.get(kind);
		if (tag != null) {
			pos++;
			return ff.makeAtomicExpression(tag, loc(s));
		}
		tag = UNARY.get(kind);
		if (tag != null) {
			pos++;
			expect("(");
			Expression e = expression();
			expect(")");
			return ff.makeUnaryExpression(tag, e, loc(s));
		}
		throw unexpected("expression");
	}

	/** An optional {@code ⦂ type} after a polymorphic atom or empty set extension. */
	private Expression typed(Expression e) {
		if (accept("⦂")) {
			e.setType(typeExpr());
		}
		return e;
	}

	private Expression identifier() {
		int s = pos;
		String name = expect(ID).text;
		Type type = accept("⦂") ? typeExpr() : null;
		int i = bound.lastIndexOf(name);
		if (i >= 0) {
			return ff.makeBoundIdentifier(bound.size() - 1 - i, loc(s, s));
		}
		FreeIdentifier f = type == null ? ff.makeFreeIdentifier(name, loc(s, s))
				: ff.makeFreeIdentifier(name, loc(s, s), type);
		frees.add(f);
		return f;
	}

	/** {@code {}}, {@code {a, b}}, {@code {x·P ∣ E}} or {@code {E ∣ P}}. */
	private Expression braces() {
		int s = pos;
		expect("{");
		if (accept("}")) {
			return typed(ff.makeSetExtension(new Expression[0], loc(s)));
		}
		List<BoundIdentDecl> decls = tryDeclarations();
		if (decls != null) {
			checkDistinct(decls);
			push(decls);
			Predicate p = predicate();
			expect("∣");
			Expression e = expression();
			pop(decls);
			expect("}");
			return ff.makeQuantifiedExpression(CSET, decls, p, e, loc(s), QuantifiedExpression.Form.Explicit);
		}
		int[] m = mark();
		Expression e = expression();
		if (at("∣")) {
			Expression q = implicit(CSET, s, m);
			expect("}");
			return q;
		}
		List<Expression> members = new ArrayList<>();
		members.add(e);
		while (accept(",")) {
			members.add(expression());
		}
		expect("}");
		return ff.makeSetExtension(members, loc(s));
	}

	/**
	 * The implicit form {@code E ∣ P}, E already parsed once from mark {@code m}: the identifiers free
	 * in E (first occurrence order) are declared, and E is parsed again with them bound.
	 */
	private Expression implicit(int tag, int s, int[] m) {
		Map<String, FreeIdentifier> names = new LinkedHashMap<>();
		for (FreeIdentifier f : frees.subList(m[1], frees.size())) {
			names.putIfAbsent(f.getName(), f);
		}
		if (names.isEmpty()) {
			throw fail(loc(s), ProblemKind.SyntaxError, "no identifier to bind in the expression before ∣");
		}
		reset(m);
		List<BoundIdentDecl> decls = new ArrayList<>();
		for (FreeIdentifier f : names.values()) {
			decls.add(f.getType() == null ? ff.makeBoundIdentDecl(f.getName(), f.getSourceLocation())
					: ff.makeBoundIdentDecl(f.getName(), f.getSourceLocation(), f.getType()));
		}
		push(decls);
		Expression e = expression();
		expect("∣");
		Predicate p = predicate();
		pop(decls);
		return ff.makeQuantifiedExpression(tag, decls, p, e, loc(s), QuantifiedExpression.Form.Implicit);
	}

	/** {@code ⋃x·P ∣ E} or {@code ⋃E ∣ P} (and ⋂). */
	private Expression quantifiedUnion() {
		int s = pos;
		int tag = at("⋃") ? QUNION : QINTER;
		pos++;
		List<BoundIdentDecl> decls = tryDeclarations();
		if (decls != null) {
			checkDistinct(decls);
			push(decls);
			Predicate p = predicate();
			expect("∣");
			Expression e = expression();
			pop(decls);
			return ff.makeQuantifiedExpression(tag, decls, p, e, loc(s), QuantifiedExpression.Form.Explicit);
		}
		int[] m = mark();
		expression();
		if (!at("∣")) {
			throw unexpected("∣");
		}
		return implicit(tag, s, m);
	}

	/** {@code λ pattern · P ∣ E}: a set comprehension whose expression is {@code pattern ↦ E}. */
	private Expression lambda() {
		int s = pos;
		expect("λ");
		int p0 = pos;
		List<BoundIdentDecl> decls = new ArrayList<>();
		pattern(decls);
		expect("·");
		checkDistinct(decls);
		push(decls);
		Predicate p = predicate();
		expect("∣");
		int after = pos;
		pos = p0;
		Expression pat = pattern(null);
		pos = after;
		Expression e = expression();
		pop(decls);
		Expression body = ff.makeBinaryExpression(MAPSTO, pat, e, loc(p0));
		return ff.makeQuantifiedExpression(CSET, decls, p, body, loc(s), QuantifiedExpression.Form.Lambda);
	}

	/** ident [⦂ type] {↦ ...} with brackets; collects declarations, or builds the bound pattern. */
	private Expression pattern(List<BoundIdentDecl> collect) {
		int s = pos;
		Expression e = patternAtom(collect);
		while (accept("↦")) {
			Expression r = patternAtom(collect);
			e = collect != null ? null : ff.makeBinaryExpression(MAPSTO, e, r, loc(s));
		}
		return e;
	}

	private Expression patternAtom(List<BoundIdentDecl> collect) {
		if (accept("(")) {
			Expression e = pattern(collect);
			expect(")");
			return e;
		}
		if (collect != null) {
			collect.add(declaration());
			return null;
		}
		return identifier();
	}

	// ---------------------------------------------------------------- assignments

	private Assignment assignment() {
		int s = pos;
		List<FreeIdentifier> idents = new ArrayList<>();
		do {
			int t = pos;
			idents.add(ff.makeFreeIdentifier(expect(ID).text, loc(t, t)));
		} while (accept(","));
		FreeIdentifier[] lhs = idents.toArray(new FreeIdentifier[0]);
		if (lhs.length == 1 && accept("(")) {
			// f(x) ≔ E stands for f ≔ f  {x ↦ E}
			Expression arg = expression();
			expect(")");
			expect("≔");
			int v = pos;
			Expression value = expression();
			Expression pair = ff.makeBinaryExpression(MAPSTO, arg, value, loc(v));
			Expression f = ff.makeFreeIdentifier(lhs[0].getName(), lhs[0].getSourceLocation());
			Expression ovr = ff.makeAssociativeExpression(OVR,
					new Expression[] { f, ff.makeSetExtension(new Expression[] { pair }, loc(v)) }, loc(s));
			return ff.makeBecomesEqualTo(lhs, new Expression[] { ovr }, loc(s));
		}
		if (accept("≔")) {
			List<Expression> values = new ArrayList<>();
			do {
				values.add(expression());
			} while (accept(","));
			if (values.size() != lhs.length) {
				throw fail(loc(s), ProblemKind.SyntaxError,
						lhs.length + " identifiers but " + values.size() + " expressions");
			}
			return ff.makeBecomesEqualTo(lhs, values.toArray(new Expression[0]), loc(s));
		}
		if (accept(":∈")) {
			if (lhs.length != 1) {
				throw fail(loc(s), ProblemKind.SyntaxError, ":∈ takes one identifier");
			}
			return ff.makeBecomesMemberOf(lhs[0], expression(), loc(s));
		}
		if (accept(":∣")) {
			List<BoundIdentDecl> primed = new ArrayList<>();
			for (FreeIdentifier f : lhs) {
				primed.add(ff.makeBoundIdentDecl(f.getName() + "'", f.getSourceLocation()));
			}
			checkDistinct(primed);
			push(primed);
			Predicate p = predicate();
			pop(primed);
			return ff.makeBecomesSuchThat(lhs, primed.toArray(new BoundIdentDecl[0]), p, loc(s));
		}
		throw unexpected("≔, :∈ or :∣");
	}

	// ---------------------------------------------------------------- types

	/** A type after ⦂: ℤ, BOOL, a given set, ℙ(T), T×U, (T). */
	private Type typeExpr() {
		Type t = typeAtom();
		while (accept("×")) {
			t = ff.makeProductType(t, typeAtom());
		}
		return t;
	}

	private Type typeAtom() {
		int s = pos;
		switch (tok().kind) {
		case "ℤ":
			pos++;
			return ff.makeIntegerType();
		case "BOOL":
			pos++;
			return ff.makeBooleanType();
		case ID:
			return ff.makeGivenType(toks.get(pos++).text);
		case "ℙ": {
			pos++;
			expect("(");
			Type t = typeExpr();
			expect(")");
			return ff.makePowerSetType(t);
		}
		case "(": {
			pos++;
			Type t = typeExpr();
			expect(")");
			return t;
		}
		default:
			throw fail(loc(s, s), ProblemKind.InvalidTypeExpression, tok().text);
		}
	}

	/** The type an expression denotes as a set (parseType): ℤ, BOOL, S, ℙ(E), E × F, E ↔ F. */
	private Type toType(Expression e) {
		switch (e.getTag()) {
		case FREE_IDENT:
			return ff.makeGivenType(((FreeIdentifier) e).getName());
		case INTEGER:
			return ff.makeIntegerType();
		case BOOL:
			return ff.makeBooleanType();
		case POW:
			return ff.makePowerSetType(toType(((UnaryExpression) e).getChild()));
		case CPROD:
			return ff.makeProductType(toType(((BinaryExpression) e).getLeft()),
					toType(((BinaryExpression) e).getRight()));
		case REL:
			return ff.makeRelationalType(toType(((BinaryExpression) e).getLeft()),
					toType(((BinaryExpression) e).getRight()));
		default:
			throw fail(e.getSourceLocation(), ProblemKind.InvalidTypeExpression, e.toString());
		}
	}
}
