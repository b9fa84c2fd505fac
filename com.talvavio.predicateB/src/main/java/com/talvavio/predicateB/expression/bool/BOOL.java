/*
 * Models the two-element boolean set as a singleton, BOOL.instance, whose elements are the True
 * and False singletons. Membership and inclusion answer true without looking at the argument, the
 * cardinality is fixed at 2, and the set reports itself constant, finite, closed and never empty.
 * Elements can be walked in ascending order, False then True, or in one of the two orders picked
 * at random. Random members and subsets are drawn from one shared Random. Reading it back through
 * an IPredicateBReader hands back the singleton, and no fields are written.
 */
package com.talvavio.predicateB.expression.bool;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IBool;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.FormulaFactory;

public class BOOL implements ISet<IBool> {

    /**
     * Yields False on the first call to next and True on every later call, setting end so hasNext
     * turns false after two elements; callers must check hasNext, since next never throws.
     */
    public class AscendingBoolIterator implements Iterator<IExpression<IBool>> {

        boolean first = true;
        boolean end = false;

        public boolean hasNext() {
            return !end;
        }

        @Override
        public IBool next() {
            if (first) {
                first = false;
                return False.instance;
            }
            end = true;
            return True.instance;
        }

        /**
         * Does nothing; elements are never removed.
         */
        public void remove() {
        }
    }

    private class RandomIterator implements Iterator<IExpression<IBool>> {

        boolean first = true;
        boolean end = false;

        private final IBool firstElt;
        private final IBool secondElt;

        /**
         * The order is fixed once per iterator: a single coin flip decides whether True or False
         * comes first, so each order has even odds.
         */
        private RandomIterator() {
            if (random.nextBoolean()) {
                firstElt = True.instance;
                secondElt = False.instance;
            } else {
                secondElt = True.instance;
                firstElt = False.instance;
            }
        }

        public boolean hasNext() {
            return !end;
        }

        @Override
        public IBool next() {
            if (first) {
                first = false;
                return firstElt;
            }
            end = true;
            return secondElt;
        }

        public void remove() {
        }
    }
    private final static String BOOL_NAME = "BOOL";
    private static final long serialVersionUID = 823271291415792321L;
    /**
     * Shared by all random draws in this class and created without a seed, so results differ from
     * run to run.
     */
    private final static Random random = new Random();
    public final static BOOL instance = new BOOL();

    private BOOL() {
    }

	public BOOL(IPredicateBReader reader) throws java.io.IOException {
		// No state is rebuilt here; the reader is told to substitute the shared singleton for the
		// object being read.
		reader.replaceByInstance(instance);
	}


	@Override
	public void writeFields(IPredicateBWriter writer) throws java.io.IOException {
	}


    public boolean contains(
			IExpression<IBool> elt) {
		return true;
	}

	public boolean includes(
			ISet<IBool> s) {
		return true;
	}

	public BigInteger card() {
		return BigInteger.valueOf(2);
	}

	/**
	 * Each of the two values is added on its own coin flip, so the result is one of four subsets
	 * (empty, {FALSE}, {TRUE} or both), each with chance one in four; the TreeSet orders elements
	 * through ExpressionComparator.
	 */
	public ISet<IBool> anySubSet() {
		TreeSet<IExpression<IBool>> tmp = new TreeSet<IExpression<IBool>>(new ExpressionComparator());

		if (random.nextBoolean()) {
			tmp.add(False.instance);
		}
		if (random.nextBoolean()) {
			tmp.add(True.instance);
		}
		return new EnumeratedBSet<IBool>(tmp);
	}

	public IExpression<IBool> anyElt() {
		if (random.nextBoolean()) {
			return True.instance;
		}
		return False.instance;
	}

	public <F extends IMatcher<IBool>> IExpression<IBool> anyEltMatch(F m) {
		// Only one random element is tried: if the matcher rejects it the result is null, even
		// though the other element might have matched.
		if (m.match(anyElt())) {
			return m.getMatchedValue();
		}
		return null;
	}

	public <F extends IMatcher<IBool>> ISet<IBool> allElt(F m) {
		assert (false); // not implemented
		return null;
	}

	public boolean isEmpty() {

		return false;
	}

	public ISet<IBool> getImmutableValue() {
		return this;
	}

	public ISet<IBool> getMutableValue() {
		return this;
	}

	public boolean equalsB(IExpression<ISet<IBool> > expr) {
		return (expr.getMutableValue().card().equals(BigInteger.valueOf(2)));
	}

	public int compareTo(IExpression<ISet<IBool> > o) {
		assert (false); // pas implementé ou pas d'ordre
		return 0;
	}

	public boolean isConstant() {
		return true;
	}

	public boolean isFiniteSet() {
		return true;
	}

	public boolean isClosed() {
		return true;
	}

	public void addDataListener(IDataListener l) {
	}

	public void removeDataListener(IDataListener l) {
	}

	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitBOOL(this);
	}

    public Iterator<IExpression<IBool> > iterator() {
        return new AscendingBoolIterator();
    }

    public Iterator<IExpression<IBool> > getAscendingIterator() {
        return new AscendingBoolIterator();
    }

    public Iterator<IExpression<IBool> > getRandomIterator() {
        return new RandomIterator();
    }

    public Expression toExpression() {
        return FormulaFactory.getDefault().makeAtomicExpression(Expression.BOOL, null);
    }

    public void toString(StringBuilder b) {
        b.append(BOOL_NAME);
    }
}
