/*
 * Filters an underlying provider's values, keeping only those for which the body predicate holds.
 * Each ExistentialIterator wraps a sub-iterator from the provider. Its setNext advances that
 * sub-iterator and frees the manager's variables before testing the body, so bindings from one
 * candidate do not leak into the next. It stops at the first match or when the sub-iterator runs
 * out. Serialization writes and reads provider, body and manager in that order. getSet asserts
 * false and returns null.
 */
package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Provider des iterateurs existentiels : ne retient que les valeurs du provider sous-jacent pour lesquelles le corps
 * est verifie
 * 
 */
public class ExistentialIteratorProvider<E extends IExpression<E>> implements IAffectationIteratorProvider<E> {

    private static final long serialVersionUID = -1071068828603362101L;
    private final IAffectationIteratorProvider<E> provider;
    private final IPredicate body;
    private final IFreeIdentifierManager manager;

    public ExistentialIteratorProvider(IAffectationIteratorProvider<E> provider,
            IPredicate body, IFreeIdentifierManager manager, ArrayList<IExpression<?>> free) {
        this.provider = provider;
        this.body = body;
        this.manager = manager;
    }

    public ExistentialIteratorProvider(IPredicateBReader input) throws IOException, ClassNotFoundException {
        super();
        provider = (IAffectationIteratorProvider<E>) input.readObject();
        body = (IPredicate) input.readObject();
        manager = (IFreeIdentifierManager) input.readObject();
    }

    @Override
    public void writeFields(IPredicateBWriter output) throws IOException {
        output.writeObject(provider);
        output.writeObject(body);
        output.writeObject(manager);

    }

    @Override
    public IAffectationIterator getIterator() {
        // Each call wraps a fresh sub-iterator, so separate existential iterators advance
        // independently but share the body and manager.
        return new ExistentialIterator(this.provider.getIterator());
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitExistentialIteratorprovider(this);
    }

    protected class ExistentialIterator implements IAffectationIterator {

        protected final IAffectationIterator iterator;

        public ExistentialIterator(IAffectationIterator iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean setNext() {
            boolean result;
            // result starts false. Each pass advances the sub-iterator, runs the loop body (cancel
            // check, makeFree), then sets result from body.isHold(). The loop ends at the first
            // candidate where the body holds, or with result still false when the sub-iterator is
            // exhausted. Example: for sub-values a, b, c with the body true only on b, a fails, b
            // sets result true, and the loop exits with the sub-iterator left on b.
            for (result = false; !result && this.iterator.setNext(); result = ExistentialIteratorProvider.this.body.isHold()) {
                // Cancellation is checked once per candidate and ends the search with
                // InterruptError.
                if (EvalPredMonitor.isCanceled()) {
                    throw new InterruptError();
                }
                // Runs after the sub-iterator moves and before isHold. This clears existential
                // variables bound by the previous candidate's evaluation.
                ExistentialIteratorProvider.this.manager.makeFree();
            }
            return result;
        }

        @Override
        public void setCurrent() {
            this.iterator.setCurrent();
        }
    }

    @Override
    public IExpression<ISet<E>> getSet() {
        assert (false);
        return null;
    }

    @Override
    public IAffectationIterator getRandomIterator() {
        // Any preferred-first ordering comes from the underlying provider's random iterator,
        // filtered the same way.
        return new ExistentialIterator(provider.getRandomIterator());
    }

    @Override
    public boolean isClosed() {
        // Closed when both the provider and the body are closed. The manager is not consulted.
        if (provider.isClosed() && body.isClosed()) {
            return true;
        }
        return false;
    }

    public IPredicate getBody() {
        return body;
    }

    public IFreeIdentifierManager getManager() {
        return manager;
    }
}
