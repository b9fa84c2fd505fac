/*
 * Supplies iterators over a single candidate value. Each iterator from getIterator or
 * getRandomIterator is a new ConstantIterator that shares this provider's expression, matcher and
 * constraints. Its first setNext matches the expression's immutable value and then checks the
 * constraints, and every later call returns false. The reading constructor takes the matcher,
 * expression and constraints in the order writeFields writes them, so the two must change
 * together. getSet wraps the expression in a one-element SingletonSet.
 */
package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.concreteSet.SingletonSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

/**
 * Provider des iterateurs simples sur une affectation, il se lit " y " (donc une affectation simple)
 * 
 */
public class ConstantIteratorProvider<E extends IExpression<E>> implements IAffectationIteratorProvider<E> {

    private static final long serialVersionUID = 2625220969545398252L;
    private final IExpression<E> expr;
    private IMatcher<E> matcher;
    private IPredicate constraints;

    public ConstantIteratorProvider(IMatcher<E> m, IExpression<E> e, IPredicate pred) {
        // The assert only runs with assertions enabled. pred must be non-null as well, because
        // isClosed and the iterator's setNext call methods on it.
        assert m != null && e != null;
        this.matcher = m;
        this.expr = e;
        this.constraints = pred;
    }

    /**
     * The read order must stay matcher, expression, constraints, as written by writeFields. The
     * casts are unchecked, so a stream holding other types fails only at first use.
     */
    public ConstantIteratorProvider(IPredicateBReader input) throws IOException, ClassNotFoundException {
        super();
        matcher = (IMatcher<E>) input.readObject();
        expr = (IExpression<E>) input.readObject();
        constraints = (IPredicate) input.readObject();
    }

    @Override
    public void writeFields(IPredicateBWriter output) throws IOException {
        output.writeObject(matcher);
        output.writeObject(expr);
        output.writeObject(constraints);
    }

    @Override
    public IAffectationIterator getIterator() {
        // Each call builds an iterator with its own first flag, so one iterator yields the value
        // at most once. Separate iterators still drive the same matcher.
        return new ConstantIterator<E>(expr, matcher, constraints);
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitConstantIteratorProvider(this);
    }

    /**
     * @return the expr
     */
    public IExpression<E> getExpr() {
        return expr;
    }

    /**
     * @return the matcher
     */
    public IMatcher<E> getMatcher() {
        return matcher;
    }

    @Override
    public IExpression<ISet<E>> getSet() {
        return new SingletonSet<E>(expr);
    }

    @Override
    public IAffectationIterator getRandomIterator() {
        // With only one candidate there is no order to prefer, so the random iterator is the plain
        // one.
        return getIterator();
    }

    /** return true si l'iterator ne depend d'aucun identificateur du context */
    @Override
    public boolean isClosed() {
        // Closed only if all three parts are closed. The && stops at the first part that is not
        // closed.
        if (expr.isClosed() && constraints.isClosed() && matcher.isClosed()) {
            return true;
        }
        return false;
    }

}
