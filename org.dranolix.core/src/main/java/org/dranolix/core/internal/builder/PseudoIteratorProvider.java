/*
 * Supplies an affectation iterator that binds no values and takes at most one step, which succeeds
 * only if the stored constraints hold. getIterator and getRandomIterator each return a new
 * PseudoIterator with its own first flag, so each new iterator checks the constraints once.
 * Closedness is taken from the constraints, and the constraints are the only state that gets
 * serialized.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Predicate;

public class PseudoIteratorProvider<E extends IExpression<E>> 
	implements IAffectationIteratorProvider<E> {

	// ATTRIBUTES
	private final IPredicate constraints;
	
	public class PseudoIterator implements IAffectationIterator {

		private boolean first = true;
		
		public void setCurrent() {
		}

		@Override
		public boolean setNext() {
			// The first call returns isHold of the constraints. Every later call returns false,
			// because result starts equal to the now cleared flag.
			boolean result = first;
			if (first) {
				result = constraints.isHold();
				first = false;
			}
			return result;
		}
	}
	
	/**
	 * explicit constructor
	 * 
	 * @param constraints
	 *            are the constraints used for the predicate to lazy evaluate.
	 */
	public PseudoIteratorProvider(IPredicate constraints) {
		this.constraints = constraints;
	}
	
	public IAffectationIterator getIterator() {
		return new PseudoIterator();
	}
	
	public IExpression<ISet<E>> getSet() {
		return null;
	}

	public boolean isClosed() {
		return constraints.isClosed();
	}
	
	public <V extends IDataVisitor> void accept(V visitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IAffectationIterator getRandomIterator() {
		return new PseudoIterator();
	}

	public void setPredicate(Predicate predicate) {
		// does nothing
	}

	// SERIALIZATION

	public PseudoIteratorProvider(IPredicateBReader s) throws IOException,
			ClassNotFoundException {
		// Reads the single object that writeFields writes.
		constraints = (IPredicate) s.readObject();
	}

	public void writeFields(IPredicateBWriter s) throws IOException {
		s.writeObject(constraints);
	}
}
