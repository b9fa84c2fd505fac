/*
 * Stand-in for the platform's formula library, written from its callers:
 * a rewriter, called bottom-up by Formula.rewrite on every node; it returns the node itself
 * when it leaves it unchanged.
 */
package org.gallavan.core.ast;

public interface IFormulaRewriter {

	/** Whether nested associative formulas of the same tag are merged before the call. */
	boolean autoFlatteningMode();

	void enteringQuantifier(int nbOfDeclarations);

	void leavingQuantifier(int nbOfDeclarations);

	FormulaFactory getFactory();

	Expression rewrite(AssociativeExpression expression);

	Predicate rewrite(AssociativePredicate predicate);

	Expression rewrite(AtomicExpression expression);

	Expression rewrite(BinaryExpression expression);

	Predicate rewrite(BinaryPredicate predicate);

	Expression rewrite(BoolExpression expression);

	Expression rewrite(BoundIdentifier identifier);

	Expression rewrite(FreeIdentifier identifier);

	Expression rewrite(IntegerLiteral literal);

	Predicate rewrite(LiteralPredicate predicate);

	Predicate rewrite(MultiplePredicate predicate);

	Expression rewrite(QuantifiedExpression expression);

	Predicate rewrite(QuantifiedPredicate predicate);

	Predicate rewrite(RelationalPredicate predicate);

	Expression rewrite(SetExtension expression);

	Predicate rewrite(SimplePredicate predicate);

	Expression rewrite(UnaryExpression expression);

	Predicate rewrite(UnaryPredicate predicate);

	Expression rewrite(ExtendedExpression expression);

	Predicate rewrite(ExtendedPredicate predicate);
}
