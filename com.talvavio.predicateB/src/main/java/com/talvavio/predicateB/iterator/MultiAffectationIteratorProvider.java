package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.relation.base.CartesianProduct;
import com.talvavio.predicateB.expression.set.concreteSet.EmptySet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;

/**
 *
 * <code>
 * x, y |-> z
 * </code>
 *
 * Construit l'ensemble des possibles, similaire au produit cartesien etendu. Il s'agit d'une abstraction pour iterer
 * sur plusieurs affectations de maniere separee (affectation multiple, par exemple "x, y, z").
 *
 */
public class MultiAffectationIteratorProvider<E extends IExpression<E>> implements IAffectationIteratorProvider<E> {

    private static final long serialVersionUID = -462736115079088076L;
    private final IAffectationIteratorProvider<?>[] ai;

    /**
     * Iterateur utilisant les iterateurs deterministes des sous-providers.
     */
    public class DeterministicIterator extends MultiAffectationIterator {

        @Override
        protected IAffectationIterator getIterator(IAffectationIteratorProvider<?> iteratorProvider) {
            return iteratorProvider.getIterator();
        }

    }

    public class RandomIterator extends MultiAffectationIterator {

        @Override
        protected IAffectationIterator getIterator(IAffectationIteratorProvider<?> iteratorProvider) {
            return iteratorProvider.getRandomIterator();
        }
    }

    /**
     * Construit l'objet à partir d'un tableau d'iterateurs
     *
     * @param ai Array of AffectationIteratorProviders, it must not be null or contain a null
     */
    public MultiAffectationIteratorProvider(IAffectationIteratorProvider<?>[] ai) {
        assert ai != null;
        this.ai = ai;
        assert !testNull();
    }

    /**
     * Create an object from a serialization process, the field is composed of
     * <ul>
     * <li>a Integer that represents the number of sub-providers</li>
     * <li>the sub-providers</li>
     * </ul>
     * 
     * @param input The input stream containing the members of this object
     * @throws IOException Propage l'exception levee par l'input stream
     * @throws ClassNotFoundException il y a une erreur si un des description d'un membre n'est pas un objet
     */
    public MultiAffectationIteratorProvider(IPredicateBReader input) throws IOException, ClassNotFoundException {
        super();
        final int count = input.readInt();
        this.ai = new IAffectationIteratorProvider[count];
        for (int i = 0; i < count; i++) {
            this.ai[i] = (IAffectationIteratorProvider<?>) input.readObject();
        }
    }

    /**
     * Dump the content of this object into a stream
     * 
     * @param output where to put the serialization
     * @throws IOException Propage l'exception levee par l'output stream
     */
    @Override
    public void writeFields(IPredicateBWriter output) throws IOException {
        output.writeInt(this.ai.length);
        for (int i = 0; i < this.ai.length; i++) {
            output.writeObject(this.ai[i]);
        }
    }

    private boolean testNull() {
        for (final IAffectationIteratorProvider<?> it : ai) {
            if (it == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IAffectationIterator getIterator() {
        return new DeterministicIterator();
    }

    /**
     * Itere sur le produit des valeurs des sous-iterateurs, le dernier variant le plus vite.
     */
    abstract class MultiAffectationIterator implements IAffectationIterator {

        IAffectationIterator[] iterators;
        private boolean first;

        MultiAffectationIterator() {
            super();
            this.iterators = new IAffectationIterator[ai.length];
            this.first = true;
        }

        @Override
        public boolean setNext() {
            if (ai.length == 0) {
                return false;
            }
            boolean result = true;

            if (this.first) {
                int i = 0;
                // on cree effectivement le premier iterateur
                this.iterators[0] = getIterator(ai[0]);
                /** ainsi on sait qu'on doit appeler next ou pas meme pour le premier element */

                while (i < this.iterators.length && result) {
                    if (EvalPredMonitor.isCanceled()) {
                        throw new InterruptError();
                    }
                    // La boucle interne fait l'iteration et recupere d'eventuels
                    // iterateurs déjà réinitialiser
                    final IAffectationIterator it = this.iterators[i];
                    assert (it != null);
                    if (it.setNext()) {
                        // en cas de succes, on passe a l'iterateur suivant s'il y en a un
                        i++; // <-> boucle
                        if (i < this.iterators.length) {
                            this.iterators[i] = getIterator(ai[i]);
                            // on a bien un nouveau iterator qui n'appelle pas next
                        }
                    }
                    else {
                        // si il y a echec on essai le precedent, au 0 iterateur on
                        // n'a pas trouve de valeur donc false pour sortir
                        i--; // <-> boucle
                        if (i < 0) {
                            result = false;
                        }
                        // sinon (i>=0) le precedent a peut-etre une autre valeur
                    }
                }
                this.first = false;
                // on n'essaie pas d'etendre car on vient d'initialiser et
                // l'appelant devrait le faire (setCurrent)
            }
            else {
                // si cet iteration echoue, il faut modifier le precedent et
                // regenerer ceux d'apres
                if (this.iterators[this.iterators.length - 1].setNext()) {
                    result = true;
                }
                else {
                    boolean cont = true;
                    result = false;
                    while (cont && !result) {
                        int curIterator;
                        for (curIterator = this.iterators.length - 1; curIterator >= 0; curIterator--) {
                            if (this.iterators[curIterator].setNext()) {
                                break;
                            }
                        }
                        cont = curIterator != -1;
                        if (cont) {
                            result = true;
                            // les suite on doit reinitialiser sur la borne de
                            // depart
                            for (int i = curIterator + 1; i < this.iterators.length && result; i++) {
                                this.iterators[i] = getIterator(ai[i]);
                                result = this.iterators[i].setNext();
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public void setCurrent() {
            for (final IAffectationIterator it : this.iterators) {
                it.setCurrent();
            }
        }

        /**
         * Permet de creer un iterateur en fonction de la facon/preference de l'iterateur
         */
        protected abstract IAffectationIterator getIterator(IAffectationIteratorProvider<?> ai);

    }

    public IAffectationIteratorProvider<?>[] getAi() {
        return this.ai;
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitMultiAffectationIteratorProvider(this);
    }

    @Override
    public IExpression getSet() {
        if (ai.length == 0) {
            return EmptySet.getInstance();
        }
        else if (ai.length == 1) {
            return ai[0].getSet();
        }
        else {

            IExpression cur = ai[0].getSet();
            for (int i = 1; i < ai.length; i++) {
                cur = new CartesianProduct<>(cur, ai[i].getSet());
            }
            return cur;
        }

    }

    @Override
    public IAffectationIterator getRandomIterator() {
        return new RandomIterator();
    }

    /** return true si l'iterator ne depend d'aucun identificateur du context */
    @Override
    public boolean isClosed() {
        for (IAffectationIteratorProvider<?> provider : ai) {
            if (!provider.isClosed()) {
                return false;
            }
        }
        return true;
    }

}
