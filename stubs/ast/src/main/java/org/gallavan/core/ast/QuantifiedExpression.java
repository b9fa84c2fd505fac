/*
 * Stand-in for the platform's formula library, written from its callers:
 * ⋃x·P ∣ E, ⋂x·P ∣ E and the set comprehension {x·P ∣ E}. The form only says how the
 * formula was written: {E ∣ P} (Implicit), {x·P ∣ E} (Explicit), or λpattern·P ∣ E
 * (Lambda, a comprehension whose expression is pattern ↦ E). Inside P and E the declared
 * identifiers are bound identifiers, the last declared having index 0.
 */
package org.gallavan.core.ast;

public class QuantifiedExpression extends Expression {

	public enum Form {
		Implicit, Explicit, Lambda
	}

	private final BoundIdentDecl[] decls;
	private final Predicate predicate;
	private final Expression expression;
	private final Form form;

	QuantifiedExpression(int tag, BoundIdentDecl[] decls, Predicate predicate, Expression expression,
			SourceLocation location, Form form) {
		super(tag, location);
		this.decls = decls;
		this.predicate = predicate;
		this.expression = expression;
		this.form = form;
		if (allTyped(expression)) {
			setType(tag == CSET ? Type.pow(expression.getType()) : expression.getType());
		}
	}

	public BoundIdentDecl[] getBoundIdentDecls() {
		return decls.clone();
	}

	public Predicate getPredicate() {
		return predicate;
	}

	public Expression getExpression() {
		return expression;
	}

	public Form getForm() {
		return form;
	}

	@Override
	Formula<?>[] kids() {
		final Formula<?>[] kids = new Formula<?>[decls.length + 2];
		System.arraycopy(decls, 0, kids, 0, decls.length);
		kids[decls.length] = predicate;
		kids[decls.length + 1] = expression;
		return kids;
	}

	@Override
	int nbBound() {
		return decls.length;
	}

	@Override
	Expression withKids(Formula<?>[] kids) {
		final BoundIdentDecl[] d = new BoundIdentDecl[decls.length];
		System.arraycopy(kids, 0, d, 0, d.length);
		return keepType(new QuantifiedExpression(getTag(), d, (Predicate) kids[d.length],
				(Expression) kids[d.length + 1], getSourceLocation(), form));
	}

	@Override
	boolean enter(IVisitor v) {
		switch (getTag()) {
		case QUNION: return v.enterQUNION(this);
		case QINTER: return v.enterQINTER(this);
		case CSET: return v.enterCSET(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	boolean exit(IVisitor v) {
		switch (getTag()) {
		case QUNION: return v.exitQUNION(this);
		case QINTER: return v.exitQINTER(this);
		case CSET: return v.exitCSET(this);
		default: throw new IllegalStateException();
		}
	}

	@Override
	Expression applyRewriter(IFormulaRewriter rewriter) {
		return rewriter.rewrite(this);
	}

	/** Position in decls of a bound identifier found at the given depth below this node, else -1. */
	private int declOf(Identifier id, int depth) {
		if (!(id instanceof BoundIdentifier)) {
			return -1;
		}
		final int i = ((BoundIdentifier) id).getBoundIndex() - depth;
		return 0 <= i && i < decls.length ? decls.length - 1 - i : -1;
	}

	/** Printable as λ: the expression is pattern ↦ E, the pattern a maplet of the declared identifiers in order. */
	private boolean lambda() {
		if (form != Form.Lambda || expression.getTag() != MAPSTO) {
			return false;
		}
		final int[] next = { 0 };
		final boolean[] ok = { true };
		((BinaryExpression) expression).getLeft().walk((id, d) -> ok[0] &= declOf(id, d) == next[0]++, 0);
		ok[0] &= next[0] == decls.length;
		return ok[0] && patternOnly(((BinaryExpression) expression).getLeft());
	}

	private static boolean patternOnly(Expression e) {
		return e.getTag() == BOUND_IDENT || e.getTag() == MAPSTO
				&& patternOnly(((BinaryExpression) e).getLeft()) && patternOnly(((BinaryExpression) e).getRight());
	}

	/** Printable as {E ∣ P}: E has no free identifier and shows the declared identifiers first in their order. */
	private boolean implicit() {
		if (form != Form.Implicit) {
			return false;
		}
		final int[] next = { 0 };
		final boolean[] ok = { true };
		expression.walk((id, d) -> {
			final int k = declOf(id, d);
			if (id instanceof FreeIdentifier || k > next[0]) {
				ok[0] = false;
			} else if (k == next[0]) {
				next[0]++;
			}
		}, 0);
		return ok[0] && next[0] == decls.length;
	}

	@Override
	int prio() {
		return getTag() == CSET && !lambda() ? Printer.ATOM : Printer.QUANTIFIED;
	}

	@Override
	void print(Printer p) {
		final boolean set = getTag() == CSET;
		final String[] names;
		if (set && lambda() && !p.withTypes) {
			final BinaryExpression maplet = (BinaryExpression) expression;
			names = p.declare(decls);
			p.append("\u03bb");
			p.sub(maplet.getLeft(), Printer.MAPLET);
			p.append("\u00b7");
			p.sub(predicate, Printer.QUANTIFIED);
			p.append(" \u2223 ");
			p.sub(maplet.getRight(), Printer.MAPLET);
		} else if (!p.withTypes && implicit()) {
			names = p.declare(decls);
			p.append(set ? "{" : Printer.op(getTag()));
			p.sub(expression, Printer.MAPLET);
			p.append(" \u2223 ");
			p.sub(predicate, Printer.QUANTIFIED);
			p.append(set ? "}" : "");
		} else {
			if (set) {
				p.append("{");
			}
			names = p.binder(set ? "" : Printer.op(getTag()), decls);
			p.sub(predicate, Printer.QUANTIFIED);
			p.append(" \u2223 ");
			p.sub(expression, set ? Printer.QUANTIFIED : Printer.MAPLET);
			if (set) {
				p.append("}");
			}
		}
		p.undeclare(names.length);
	}
}
