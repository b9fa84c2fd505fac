/*
 * Represents a set defined by comprehension: candidate values are assigned to a variable by
 * iterators from iteratorProvider, and a value belongs when the body predicate holds for it.
 * Results are computed lazily. init enumerates every candidate once into a sorted EnumeratedBSet
 * held in value and sets update; card, anySubSet, getImmutableValue and getAscendingIterator then
 * read that cache. change clears update so the next read enumerates again. Until the cache exists,
 * contains assigns the element to the variable and evaluates iterP and then body. Referenced
 * expressions that are not constant get this set registered as a listener.
 */
package com.talvavio.predicateB.expression.set.concreteSet;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.IFreeIdentifierManager;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.LanguageVersion;
import org.gallavan.core.ast.QuantifiedExpression;

/**
 * la classe ComprehensiveSet intention definir les ensemble du type { x /  e(x)} ou e(x) est une expression prédicable
 * la première opération de la classe consiste en l'enumeration des expressions x et en l'evaluation de e(x)
 * les resutats sont placé dans un enemble
 * 
 *
 * @param <E> type des données
 */
public class ComprehensiveSet<E extends IExpression<E>> extends ABSet<E> {
	
	/**
	 * Taken from freeIdentM.isDeterminee() at construction; getAscendingIterator refuses to
	 * enumerate when it is false.
	 */
	private boolean finite;
	//prédicat assurant la validité du nombre d'itérations de chaque variable
	private final IPredicate iterP; 
	//body du comprehensive set
	private final IPredicate body;
	//iterateur de parcours des variables
	private final  IAffectationIteratorProvider<E>  iteratorProvider;
	
	//manager des  variables de l'ensemble comprehensive
	private final IFreeIdentifierManager freeIdentM;
    
	//variable du comprenhive set
	private final IVariable<E> variable;
	
    //ensemlble resultat de l'enumeration
	protected  EnumeratedBSet<E>      value;	
	//état de l'objet part à jour ou nom
    private boolean                   update;
	//ensemble constant ou non
    private boolean                   constante;
    
    //expressions référencées par l'ensemble
    private final ArrayList<IExpression<?>> exprRef;
    //expression Event-B correspondant à l'ensemble
    private QuantifiedExpression expr;

	/**
	 * classe interne pour parcourir les elements du comprehensive
	 */
	private class ComprehensiveSetIterator implements Iterator<IExpression<E>> {
		/**
		 * The loop below relies on setIter.setNext() leaving the current candidate in the shared
		 * variable, because it then evaluates body and reads variable without passing a value.
		 */
		protected final IAffectationIterator setIter;
		protected IExpression<E> nextElt;
		protected boolean hasNext = false;

		/**
		 * permet de realiser l'enumération du comprehensive à partir d'une iterator
		 * 
		 * @param setIter
		 */
		protected ComprehensiveSetIterator(IAffectationIterator setIter) {
			this.setIter = setIter;      		
	 		assert this.setIter != null;
			setNext();
		}

		@Override
		public boolean hasNext() {
			return hasNext;
		}

		@Override
		public IExpression<E> next() {
			assert this.hasNext;
			// nextElt was captured as an immutable value, so advancing, which reassigns the
			// variable, does not change what is returned.
			E curElt = this.nextElt.getImmutableValue();
	 		setNext();				
			return curElt;
		}

		private void setNext() {
			this.hasNext = false;
	   		// Skips candidates for which body is false. It stops at the first one that holds, or
	   		// leaves hasNext false when the iterator runs out.
	   		while ((! this.hasNext) && (this.setIter.setNext() == true)) {
          		if (body.isHold() == true) {
          			nextElt = variable.getImmutableValue();
          			hasNext = true;
       			}
			} 
		}

		@Override
		public void remove() {
			assert false;
		}
	}

	private void  initInstance() {
		// The set is constant only if every referenced expression is constant, so an empty exprRef
		// gives true. Each non-constant expression gets this set added as a listener. Both
		// constructors call this last, after all fields are assigned.
		boolean constTmp = true;
		for (IExpression<?> e : this.exprRef) {
			if (e.isConstant() == false ) {
				constTmp = false;
				e.addDataListener(this);
			} 
		}
		constante  = constTmp;// all constant
		finite = this.freeIdentM.isDeterminee();
	}
	
	/**
	 * initialisation du comprehensive à partir d'une iterator 
	 * @param v
	 * @param iteratorProvider
	 * @param curFreeIdentManager
	 * @param body
	 * @param iter
	 * @param exprRef
	 */
	public ComprehensiveSet(IVariable<E> v,IAffectationIteratorProvider<E> iteratorProvider,IFreeIdentifierManager curFreeIdentManager, IPredicate body, IPredicate iter, QuantifiedExpression expr ,ArrayList<IExpression<?>> exprRef) {
		this.variable = v;
		this.iteratorProvider = iteratorProvider;
		this.body = body;
		this.iterP = iter;
	    this.freeIdentM = curFreeIdentManager;
	    this.expr = expr;
	    this.exprRef = exprRef;
	    initInstance();
	}

	/**
	 * Read order must match writeFields: variable, provider, body, iterP, identifier manager,
	 * expression text, count, then the referenced expressions.
	 */
	public ComprehensiveSet(IPredicateBReader reader) throws IOException, ClassNotFoundException {
		this.variable = (IVariable<E>)  reader.readObject();
		this.iteratorProvider =  (IAffectationIteratorProvider<E>)reader.readObject();
		this.body = (IPredicate )  reader.readObject();
		this.iterP = (IPredicate )  reader.readObject();
	    this.freeIdentM = (IFreeIdentifierManager )  reader.readObject();
		String exprString = reader.readUTF();

		IParseResult r = ff.parseExpression(exprString, LanguageVersion.LATEST, null);
		
		// When parsing fails, expr is set to null instead of throwing, so toExpression and
		// writeFields then see null.
		if (r.hasProblem() == false) {
					expr =  (QuantifiedExpression) r.getParsedExpression();
	    } else {
	    	expr = null;
	    }
		int count = reader.readInt();
		this.exprRef = new ArrayList<>(count);
		for (int i=0 ; i < count ; i++) {
			this.exprRef.add((IExpression<?>)  reader.readObject());
		}
		initInstance();
	}

	
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.variable);
		writer.writeObject(this.iteratorProvider);
		writer.writeObject(this.body);
		writer.writeObject(this.iterP);
	    writer.writeObject( this.freeIdentM);
	    // The expression is stored as typed text and parsed again by the reader constructor.
	    writer.writeUTF(this.expr.toStringWithTypes());		
	    writer.writeInt(this.exprRef.size());
		for (int i=0 ; i < this.exprRef.size() ; i++) {
			writer.writeObject(this.exprRef.get(i));
		}
	}

	/**
	 * evalution sur tous les elements du comprehensive
	 * puis mise dans un le champs value puis positionnement d'un drapeau de mise à jour (update)
	 */
	private void init() {
		// Does nothing while update is true. The TreeSet with ExpressionComparator drops
		// duplicates and sorts, so value iterates in comparator order. Example: candidates 1 to 4
		// with a body requiring an even value give {2, 4} and a card of 2. If InterruptError is
		// thrown, update stays false and value is unchanged, so the next call starts over.
		if (update == false) {
			TreeSet<IExpression<E>> tmp =  new TreeSet<IExpression<E>>(new ExpressionComparator());
			ComprehensiveSetIterator it   = new ComprehensiveSetIterator(iteratorProvider.getIterator());
			while (it.hasNext()== true) {
				if (EvalPredMonitor.isCanceled() == true) {
					throw new InterruptError();
				}
				tmp.add(it.next().getImmutableValue());
				if (EvalPredMonitor.isCanceled() == true) {
					throw new InterruptError();
				}
			}
			value = new EnumeratedBSet<E>(tmp);
			update = true;
		    }
	} 
	
	@Override
	public boolean contains(IExpression<E> elt) {
		boolean result;
		// Without the cache, the element is assigned to the shared variable and stays there
		// afterwards. body is evaluated only when iterP holds.
		if (update == true) {
			result  = this.value.contains(elt);
		}  else {
			this.variable.setValue(elt);
			result = this.iterP.isHold();
			if (result == true) {
				result = this.body.isHold(); // si cela verifie tous les prédicats
			}
		}
		return result;
	}

	@Override
	public BigInteger card() {
		// Forces a full enumeration the first time it is called after a change.
		this.init();		
		return this.value.card();
	}

	@Override
	public ISet<E> anySubSet() {
			this.init();			
			return this.value.anySubSet();
	}

	@Override
	public IExpression<E> anyElt() throws EmptySetException {  
		// Uses a random iterator and advances until body holds, throwing EmptySetException when
		// candidates run out. It neither fills nor reads the cache.
		IAffectationIterator setIter = iteratorProvider.getRandomIterator();
		do {
			if (! setIter.setNext()) {
				throw new EmptySetException();
			}
		} while (! this.body.isHold());
   		return variable.getImmutableValue(); 
		}

	@Override
	public ISet<E> getImmutableValue() {
		this.init();		
		return this.value;
	}


	@Override
	public ISet<E> getMutableValue() {
		return this;
	}

	@Override
	public boolean isConstant() {
	return this.constante;
	}

	@Override
	public boolean isFiniteSet() {
		return this.finite;
	}

	@Override
	public <F extends IMatcher<E>> ISet<E> allElt(F m) {
		// Runs a live enumeration through iterator(), not the cache, and keeps the matching
		// immutable values in a sorted set.
		TreeSet<IExpression<E>> set = new TreeSet<IExpression<E>>(new ExpressionComparator());
		for (IExpression<E> e : this) {
			if (m.match(e) == true) {
				set.add(e.getImmutableValue());
			}
		}
		return new EnumeratedBSet<E>(set);
	}

	@Override
	public boolean isEmpty() {
		 // Stops at the first candidate for which body holds. A NoSuchElementException from the
		 // iterator is treated as the end of candidates, so the result is true if none held so
		 // far.
		 IAffectationIterator setIter = iteratorProvider.getIterator();
		 boolean isEmpty = true;
		try {
		while (isEmpty  && setIter.setNext()) {
			isEmpty = ! this.body.isHold();
		} 
		} catch (NoSuchElementException d) {
		}
		return isEmpty;
	}

	public IPredicate getBody() {
		return body;
	}

	public IPredicate getIterP() {
		return iterP;
	}

	public IVariable<E> getVariable() {
		return this.variable;
	}

	@Override
	public void change() {
		this.update = false;
		this.fireChange();		
	}

	@Override
	public boolean isClosed() {
		// True only if every referenced expression is closed; an empty exprRef gives true.
		boolean result = true;
		for (IExpression<?> e : this.exprRef) {
			result = e.isClosed();
			if (result == false) {
				break;
			}
		}
		return result;
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitComprehensiveSet(this);
	}
	
	@Override
	public Iterator<IExpression<E>> iterator() {
		// Enumerates live, in the provider's order, and neither fills nor reads the cache.
		return new ComprehensiveSetIterator(this.iteratorProvider.getIterator());
	}

	@Override
	public Iterator<IExpression<E>> getAscendingIterator() {
		// The finiteness check comes before init, so an enumeration marked infinite never starts.
		// Otherwise the sorted cached value is iterated.
		if (finite == false) {
			throw new InfiniteSetError("Enumération infinie de l'ensemble " + expr);
		}
		init();
		return this.value.iterator(); 
	}

	@Override 
	public Iterator<IExpression<E>> getRandomIterator() {
		return new ComprehensiveSetIterator(this.iteratorProvider.getRandomIterator()); 
	}

	@Override
	public Expression toExpression() {
		return  expr; 
	}
}
