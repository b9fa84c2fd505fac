/*
 * Flattens nested conjunctions in a formula tree. When a LAND predicate has children that are
 * themselves LAND predicates, their children are lifted into the parent, so and(a, and(b, c), d)
 * becomes and(a, b, c, d). Only the associative-predicate case does any work, and every other
 * rewrite method hands its node back unchanged. Each child of a conjunction is first passed
 * through this same rewriter. The child list is then rebuilt with the default factory, keeping the
 * parent's source location.
 */
package com.talvavio.predicateB.builder;

import java.util.ArrayList;

import org.gallavan.core.ast.AssociativeExpression;
import org.gallavan.core.ast.AssociativePredicate;
import org.gallavan.core.ast.AtomicExpression;
import org.gallavan.core.ast.BinaryExpression;
import org.gallavan.core.ast.BinaryPredicate;
import org.gallavan.core.ast.BoolExpression;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.ExtendedExpression;
import org.gallavan.core.ast.ExtendedPredicate;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.IFormulaRewriter;
import org.gallavan.core.ast.IntegerLiteral;
import org.gallavan.core.ast.LiteralPredicate;
import org.gallavan.core.ast.MultiplePredicate;
import org.gallavan.core.ast.Predicate;
import org.gallavan.core.ast.QuantifiedExpression;
import org.gallavan.core.ast.QuantifiedPredicate;
import org.gallavan.core.ast.RelationalPredicate;
import org.gallavan.core.ast.SetExtension;
import org.gallavan.core.ast.SimplePredicate;
import org.gallavan.core.ast.UnaryExpression;
import org.gallavan.core.ast.UnaryPredicate;

/*
    Recursivement, un prédicat associatif fils de tag LAND est retiré et tous ses fils sont ajoutés au prédicat parent de tag LAND (réecriture de prédicats)
*/
class AndNormalizer implements IFormulaRewriter {

    /**
     * Default factory, used both to build the flattened conjunction and as the factory reported to
     * the rewriting framework.
     */
    FormulaFactory ff = FormulaFactory.getDefault();

    public AndNormalizer() {

    }

    @Override
    public boolean autoFlatteningMode() {
        return false;
    }

    /**
     * Flattening only moves formulas between conjunction levels and never across a quantifier, so
     * no bound-variable depth is tracked here.
     */
    @Override
    public void enteringQuantifier(int nbOfDeclarations) {
    }

    @Override
    public FormulaFactory getFactory() {
        return ff;
    }

    @Override
    public void leavingQuantifier(int nbOfDeclarations) {
    }

    @Override
    public Expression rewrite(AssociativeExpression expression) {
        return expression;
    }

    /**
     * Rewrites each child first and records whether anything needs rebuilding; when no child
     * changed and none is a conjunction, the original predicate object is returned as is.
     * Associative predicates with another tag, such as disjunctions, are returned untouched, and
     * this method does not visit their children.
     */
    @Override
    public Predicate rewrite(AssociativePredicate predicate) {
        if (predicate.getTag() == Formula.LAND) {
            final Predicate[] children = predicate.getChildren();
            boolean changed = false;
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    final Predicate tmp = children[i].rewrite(this);
                    if (tmp != children[i]) {
                        changed = true;
                        // The rewritten child is stored back into the children array so the
                        // rebuild loop below sees it.
                        children[i] = tmp;
                    }
                    // A child conjunction forces a rebuild even when rewriting left it identical,
                    // since it still has to be lifted.
                    if (tmp.getTag() == Formula.LAND) {
                        changed = true;
                    }
                }
                if (changed) {
                    // The capacity is only a starting size; the list grows when lifted children
                    // outnumber the ones they replace.
                    final ArrayList<Predicate> new_childrens = new ArrayList<Predicate>(children.length);
                    for (int i = 0; i < children.length; i++) {
                        // Lifts exactly one level, adding the grandchildren as they are: with
                        // and(a, and(b, c)) the list becomes a, b, c.
                        if (children[i].getTag() == Formula.LAND) {
                            final AssociativePredicate p = (AssociativePredicate) children[i];
                            for (Predicate tmp : p.getChildren()) {
                                new_childrens.add(tmp);
                            }
                        } else {
                            new_childrens.add(children[i]);
                        }
                    }
                    predicate = ff.makeAssociativePredicate(Formula.LAND, new_childrens, predicate.getSourceLocation());
                }
            }
        }
        return predicate;
    }

    /**
     * This rewriter never changes expression nodes.
     */
    @Override
    public Expression rewrite(AtomicExpression expression) {
        return expression;
    }

    @Override
    public Expression rewrite(BinaryExpression expression) {
        return expression;
    }

    @Override
    public Predicate rewrite(BinaryPredicate predicate) {
        return predicate;
    }

    @Override
    public Expression rewrite(BoolExpression expression) {
        return expression;
    }

    @Override
    public Expression rewrite(BoundIdentifier identifier) {
        return identifier;
    }

    @Override
    public Expression rewrite(FreeIdentifier identifier) {
        return identifier;
    }

    @Override
    public Expression rewrite(IntegerLiteral literal) {
        return literal;
    }

    @Override
    public Predicate rewrite(LiteralPredicate predicate) {
        return predicate;
    }

    @Override
    public Expression rewrite(QuantifiedExpression expression) {
        return expression;
    }

    @Override
    public Predicate rewrite(QuantifiedPredicate predicate) {
        return predicate;
    }

    @Override
    public Predicate rewrite(RelationalPredicate predicate) {
        return predicate;
    }

    @Override
    public Expression rewrite(SetExtension expression) {
        return expression;
    }

    @Override
    public Predicate rewrite(SimplePredicate predicate) {
        return predicate;
    }

    @Override
    public Expression rewrite(UnaryExpression expression) {
        return expression;
    }

    @Override
    public Predicate rewrite(UnaryPredicate predicate) {
        return predicate;
    }

    @Override
    public Predicate rewrite(MultiplePredicate predicate) {
        return predicate;
    }

    @Override
    public Expression rewrite(ExtendedExpression expression) {
        return expression;
    }

    @Override
    public Predicate rewrite(ExtendedPredicate predicate) {
        return predicate;
    }

}
