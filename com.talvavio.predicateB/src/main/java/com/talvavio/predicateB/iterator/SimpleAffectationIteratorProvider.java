/*
 * Supplies iterators that assign each element of a set expression to a matcher, keeping only
 * elements the matcher accepts and for which the constraint predicate then holds. getIterator and
 * getRandomIterator first ask whether the matcher is already locked. If it is, they test the
 * matched value for membership and return either a ConstantIterator over that value or the shared
 * empty iterator. Otherwise they return an iterator that walks the set in order or in random
 * order, set up lazily. Values reach the matcher through match as a side effect, so the constraint
 * is checked against the binding just made.
 */
package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.util.Iterator;

public class SimpleAffectationIteratorProvider<E extends IExpression<E>> implements IAffectationIteratorProvider<E> {
	
	/**
	 * Shared singleton iterator that never yields a value; setCurrent binds nothing.
	 */
	public static class EmptyAffectationIterator implements IAffectationIterator {
		
		private static IAffectationIterator instance = new EmptyAffectationIterator();
		private EmptyAffectationIterator() {}
		
		public static IAffectationIterator getInstance() {
			return instance;
		}
		
		public boolean setNext() {
			return false;
		}
		
		public void setCurrent() {}			
	}

	private static final long serialVersionUID = -1910398689343162011L;
	private final  IExpression<ISet<E>> set;

	private IMatcher<E> matcher;
	
	private final IPredicate constraint;
	
	public SimpleAffectationIteratorProvider(IMatcher<E> matcher, IExpression<ISet<E>> set, IPredicate constraint) {
		// Only matcher and set are asserted; constraint is dereferenced by the iterators and by
		// isClosed, so a null constraint fails there rather than here.
		assert matcher != null && set != null;
		this.matcher = matcher;
		this.set = set;
		this.constraint = constraint;
	}
	
    /**
     * Reads in the same order writeFields writes: matcher, set, then constraint, so changing one
     * side breaks round-tripping.
     */
    public SimpleAffectationIteratorProvider(IPredicateBReader reader) throws IOException, ClassNotFoundException {
    	this.matcher = (IMatcher<E>) reader.readObject();
    	this.set = (IExpression<ISet<E>>) reader.readObject();
    	this.constraint = (IPredicate) reader.readObject();
    }
	
	public void writeFields(IPredicateBWriter writer) throws IOException {
    	writer.writeObject(matcher);
    	writer.writeObject(set);
    	writer.writeObject(constraint);		
	}

	public IAffectationIterator getIterator() {
		// A locked matcher skips enumeration: if a variable is already bound to 3, only membership
		// of 3 in the set is tested.
		if (matcher.islocked())
		{
			if (set.getMutableValue().contains(matcher.getMatchedValue())) {
				return new ConstantIterator<E>(matcher.getMatchedValue(), matcher, constraint);							
			}
			else {
				return EmptyAffectationIterator.getInstance();			
			}
		}
		else {
			return new DeterministicIterator();
		}
	}
		
	protected abstract class SimpleAffectationIterator implements IAffectationIterator {
		
		protected Iterator<IExpression<E>> iterator;
		protected boolean initialised;
		private IExpression<E> curValue;
		
		protected abstract void init();

		/**
		 * Initialises on the first call, then advances until an element both matches and satisfies
		 * the constraint, returning false once the set is exhausted. match runs before isHold so
		 * the constraint sees the new binding. Cancellation is polled per element and aborts with
		 * InterruptError.
		 */
		public boolean setNext() {
			if (!initialised) {
				init();
			}
			boolean result = false;
			while(iterator.hasNext() && !result) {
		        if (EvalPredMonitor.isCanceled()) {
		               throw new InterruptError();
		        }
				curValue = iterator.next().getImmutableValue();
				result = matcher.match(curValue);
				if (result) {
					result = constraint.isHold(); 
				}
			}			
			return result;
		}
		
		/**
		 * Re-applies the last value setNext examined; before any setNext call curValue is null.
		 */
		public void setCurrent() {
			matcher.match(curValue);
		}			
	}
	
	public class DeterministicIterator extends SimpleAffectationIterator {
		
		@Override
		protected void init() {
			// The set's value is read at the first setNext, not when the iterator is created.
			this.iterator = SimpleAffectationIteratorProvider.this.set.getMutableValue().iterator();
			this.initialised = true;
		}
	}
	
	public class RandomIterator extends SimpleAffectationIterator {
	
		@Override
		protected void init() {
	        // A null random iterator means the set cannot be enumerated this way, reported as
	        // InfiniteSetError.
	        iterator = SimpleAffectationIteratorProvider.this.set.getMutableValue().getRandomIterator();
	        if (iterator == null) {
	           throw new InfiniteSetError("Cannot iterate set");
	        }
	        initialised = true;
		}		
	}
	
	public IMatcher<E> getMatcher() {
		return matcher;
	}

	public IExpression<ISet<E>> getSet() {
		return set;
	}

	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitSimpleAffectationIteratorProvider(this);
		
	}

	public IAffectationIterator getRandomIterator() {
		if (matcher.islocked())
		{
			if (set.getMutableValue().contains(matcher.getMatchedValue())) {
				return new ConstantIterator<E>(matcher.getMatchedValue(), matcher, constraint);							
			}
			else {
				return EmptyAffectationIterator.getInstance();			
			}
		}
		else {
			return new RandomIterator();
		}
	}

	public boolean isClosed() {
		// Closed only when set, matcher and constraint all report closed.
		if (set.isClosed() && matcher.isClosed() && constraint.isClosed()) return true;
		return false;
	}

}
