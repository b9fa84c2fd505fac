/*
 * Stand-in for the platform's formula library, written from its callers:
 * makes formulas, types and type environments, and parses text. Every make* method checks that
 * the tag belongs to the kind of node asked for; the location, last, may be null.
 */
package org.gallavan.core.ast;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Builds formula nodes by passing the arguments straight to the node constructors; methods that
 * take a tag first run check, which lets the tag through when it lies in the kind's range or
 * equals one of the extra values, and otherwise throws IllegalArgumentException. For example,
 * makeLiteralPredicate with NOT (701) fails because 701 is outside BTRUE..BFALSE (610..611). Array
 * arguments are cloned, so later changes by the caller do not reach the node, and Collection
 * overloads convert to arrays first. getDefault always returns the same instance, and each parse
 * call uses a new Parser. Assignments are rejected when empty or when the assigned identifiers and
 * their values or primed declarations differ in count.
 */
public class FormulaFactory {

	private static final FormulaFactory DEFAULT = new FormulaFactory(Collections.emptyMap());

	/** @param extensions language extensions; none are supported, so it is not used */
	protected FormulaFactory(Map<String, ?> extensions) {
	}

	public static FormulaFactory getDefault() {
		return DEFAULT;
	}

	// parsing

	public IParseResult parseExpression(String formula, LanguageVersion version, Object origin) {
		return new Parser(this, formula, version, origin).parseExpression();
	}

	public IParseResult parsePredicate(String formula, LanguageVersion version, Object origin) {
		return new Parser(this, formula, version, origin).parsePredicate();
	}

	public IParseResult parseAssignment(String formula, LanguageVersion version, Object origin) {
		return new Parser(this, formula, version, origin).parseAssignment();
	}

	public IParseResult parseType(String formula, LanguageVersion version, Object origin) {
		return new Parser(this, formula, version, origin).parseType();
	}

	// types and environments

	public ITypeEnvironment makeTypeEnvironment() {
		return new TypeEnvironment(this);
	}

	public GivenType makeGivenType(String name) {
		return new GivenType(name);
	}

	public IntegerType makeIntegerType() {
		return new IntegerType();
	}

	public BooleanType makeBooleanType() {
		return new BooleanType();
	}

	public PowerSetType makePowerSetType(Type base) {
		return new PowerSetType(base);
	}

	public ProductType makeProductType(Type left, Type right) {
		return new ProductType(left, right);
	}

	/** ℙ(S×T). */
	public PowerSetType makeRelationalType(Type source, Type target) {
		return new PowerSetType(new ProductType(source, target));
	}

	// formulas

	private static int check(int tag, int first, int last, int... others) {
		if (first <= tag && tag <= last) {
			return tag;
		}
		for (int other : others) {
			if (tag == other) {
				return tag;
			}
		}
		throw new IllegalArgumentException("Tag " + tag + " is not allowed here");
	}

	private static <F> F[] array(Collection<? extends F> items, F[] empty) {
		return items.toArray(empty);
	}

	public BinaryExpression makeBinaryExpression(int tag, Expression left, Expression right, SourceLocation location) {
		return new BinaryExpression(check(tag, Formula.MAPSTO, Formula.RELIMAGE), left, right, location);
	}

	public UnaryExpression makeUnaryExpression(int tag, Expression child, SourceLocation location) {
		return new UnaryExpression(check(tag, Formula.KCARD, Formula.UNMINUS), child, location);
	}

	public AtomicExpression makeAtomicExpression(int tag, SourceLocation location) {
		return new AtomicExpression(check(tag, Formula.INTEGER, Formula.KID_GEN), location, null);
	}

	public AtomicExpression makeEmptySet(Type type, SourceLocation location) {
		return new AtomicExpression(Formula.EMPTYSET, location, type);
	}

	public AssociativeExpression makeAssociativeExpression(int tag, Expression[] children, SourceLocation location) {
		return new AssociativeExpression(check(tag, Formula.BUNION, Formula.MUL), children.clone(), location);
	}

	public AssociativeExpression makeAssociativeExpression(int tag, Collection<Expression> children,
			SourceLocation location) {
		return makeAssociativeExpression(tag, array(children, new Expression[0]), location);
	}

	public SetExtension makeSetExtension(Expression[] members, SourceLocation location) {
		return new SetExtension(members.clone(), location, (Type) null);
	}

	public SetExtension makeSetExtension(Collection<Expression> members, SourceLocation location) {
		return new SetExtension(array(members, new Expression[0]), location, (Type) null);
	}

	public FreeIdentifier makeFreeIdentifier(String name, SourceLocation location) {
		return new FreeIdentifier(name, location, null);
	}

	public FreeIdentifier makeFreeIdentifier(String name, SourceLocation location, Type type) {
		return new FreeIdentifier(name, location, type);
	}

	public BoundIdentifier makeBoundIdentifier(int index, SourceLocation location) {
		return new BoundIdentifier(index, location, null);
	}

	public BoundIdentDecl makeBoundIdentDecl(String name, SourceLocation location) {
		return new BoundIdentDecl(name, location, null);
	}

	public BoundIdentDecl makeBoundIdentDecl(String name, SourceLocation location, Type type) {
		return new BoundIdentDecl(name, location, type);
	}

	public IntegerLiteral makeIntegerLiteral(BigInteger value, SourceLocation location) {
		return new IntegerLiteral(value, location);
	}

	public BoolExpression makeBoolExpression(Predicate predicate, SourceLocation location) {
		return new BoolExpression(predicate, location);
	}

	public QuantifiedExpression makeQuantifiedExpression(int tag, BoundIdentDecl[] decls, Predicate predicate,
			Expression expression, SourceLocation location, QuantifiedExpression.Form form) {
		return new QuantifiedExpression(check(tag, Formula.QUNION, Formula.CSET), decls.clone(), predicate,
				expression, location, form);
	}

	public QuantifiedExpression makeQuantifiedExpression(int tag, Collection<BoundIdentDecl> decls,
			Predicate predicate, Expression expression, SourceLocation location, QuantifiedExpression.Form form) {
		return makeQuantifiedExpression(tag, array(decls, new BoundIdentDecl[0]), predicate, expression, location,
				form);
	}

	public RelationalPredicate makeRelationalPredicate(int tag, Expression left, Expression right,
			SourceLocation location) {
		return new RelationalPredicate(check(tag, Formula.EQUAL, Formula.NOTSUBSETEQ), left, right, location);
	}

	public LiteralPredicate makeLiteralPredicate(int tag, SourceLocation location) {
		return new LiteralPredicate(check(tag, Formula.BTRUE, Formula.BFALSE), location);
	}

	public AssociativePredicate makeAssociativePredicate(int tag, Predicate[] children, SourceLocation location) {
		return new AssociativePredicate(check(tag, Formula.LAND, Formula.LOR), children.clone(), location);
	}

	public AssociativePredicate makeAssociativePredicate(int tag, Collection<Predicate> children,
			SourceLocation location) {
		return makeAssociativePredicate(tag, array(children, new Predicate[0]), location);
	}

	public BinaryPredicate makeBinaryPredicate(int tag, Predicate left, Predicate right, SourceLocation location) {
		return new BinaryPredicate(check(tag, Formula.LIMP, Formula.LEQV), left, right, location);
	}

	public UnaryPredicate makeUnaryPredicate(int tag, Predicate child, SourceLocation location) {
		return new UnaryPredicate(check(tag, Formula.NOT, Formula.NOT), child, location);
	}

	public QuantifiedPredicate makeQuantifiedPredicate(int tag, BoundIdentDecl[] decls, Predicate predicate,
			SourceLocation location) {
		return new QuantifiedPredicate(check(tag, Formula.FORALL, Formula.EXISTS), decls.clone(), predicate,
				location);
	}

	public QuantifiedPredicate makeQuantifiedPredicate(int tag, Collection<BoundIdentDecl> decls,
			Predicate predicate, SourceLocation location) {
		return makeQuantifiedPredicate(tag, array(decls, new BoundIdentDecl[0]), predicate, location);
	}

	public SimplePredicate makeSimplePredicate(int tag, Expression expression, SourceLocation location) {
		return new SimplePredicate(check(tag, Formula.KFINITE, Formula.KFINITE), expression, location);
	}

	public MultiplePredicate makeMultiplePredicate(int tag, Expression[] children, SourceLocation location) {
		return new MultiplePredicate(check(tag, Formula.KPARTITION, Formula.KPARTITION), children.clone(), location);
	}

	public MultiplePredicate makeMultiplePredicate(int tag, Collection<Expression> children,
			SourceLocation location) {
		return makeMultiplePredicate(tag, array(children, new Expression[0]), location);
	}

	public BecomesEqualTo makeBecomesEqualTo(FreeIdentifier[] assigned, Expression[] values, SourceLocation location) {
		if (assigned.length == 0 || assigned.length != values.length) {
			throw new IllegalArgumentException("One value for each assigned identifier is needed");
		}
		return new BecomesEqualTo(assigned.clone(), values.clone(), location);
	}

	public BecomesMemberOf makeBecomesMemberOf(FreeIdentifier assigned, Expression set, SourceLocation location) {
		return new BecomesMemberOf(assigned, set, location);
	}

	public BecomesSuchThat makeBecomesSuchThat(FreeIdentifier[] assigned, BoundIdentDecl[] primed,
			Predicate condition, SourceLocation location) {
		if (assigned.length == 0 || assigned.length != primed.length) {
			throw new IllegalArgumentException("One primed identifier for each assigned identifier is needed");
		}
		return new BecomesSuchThat(assigned.clone(), primed.clone(), condition, location);
	}
}
