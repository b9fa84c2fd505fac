/*
 * Models a lambda-defined function as a deferred set of mapplets, computed by binding the shared
 * variable x to a value, testing the predicates iterP and body, and reading y. Every query method,
 * and each LambdaIterator step, rebinds that one x, so calls on the same instance share state and
 * a query made during another can change the binding it relies on. Membership, image and matcher
 * lookups bind x directly and test both predicates. Enumeration walks the affectation iterator and
 * tests only body. Constancy and finiteness are computed once in init, from exprRef and the
 * free-identifier manager.
 */
package com.talvavio.predicateB.expression.relation.base;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.ImgWellDefinedError;
import com.talvavio.predicateB.error.InfiniteSetError;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.iterator.IAffectationIterator;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.iterator.IFreeIdentifierManager;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.matcher.SubRelationMatcher;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.predicate.propositionnal.Conjunction;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.LanguageVersion;
import org.gallavan.core.ast.QuantifiedExpression;

public class Lambda<E extends IExpression<E>,F extends IExpression<F>> extends ADeferredSet<IMapplet<E, F>>  implements IFunction<E,F>,IDataListener{
	private final IPredicate iterP;
	private final IPredicate body;
	private final IAffectationIteratorProvider<E> iteratorProvider;
	private final IFreeIdentifierManager freeIdentM;
	private final IVariable<E> x;
	private final IExpression<F> y;
	private boolean finite;
	private boolean constant;
	/**
	 * Expressions the lambda depends on; init listens to the non-constant ones, and isClosed
	 * checks all of them.
	 */
	private final ArrayList<IExpression<?>> exprRef;
	private final Expression expr;
	
	/**
	 * Look-ahead iterator: it holds the next accepted mapplet so that hasNext is a plain field
	 * read.
	 */
	private class LambdaIterator implements Iterator<IExpression<IMapplet<E, F>>> {
		protected final IAffectationIterator setIter;
		protected IExpression<IMapplet<E, F>> nextElt;
		protected boolean hasNext = false;
		
		protected LambdaIterator(IAffectationIterator iter) {
			this.setIter = iter;
			assert (this.setIter!=null);
			// Priming here makes hasNext valid before the first call to next.
			setNext();
		}

		@Override
		public boolean hasNext() {
			return this.hasNext;
		}

		@Override
		public IExpression<IMapplet<E, F>> next() {
			assert(this.hasNext);
			// The current element must be taken before setNext, because setNext overwrites
			// nextElt.
			final IMapplet<E, F> curElt = this.nextElt.getImmutableValue();
			setNext();
			return curElt;
		}
		
		/**
		 * Advances the affectation iterator until body holds or the iterator is exhausted, then
		 * snapshots x and y as they are bound at that step. Steps where body fails are skipped, so
		 * hasNext stays false only at the end.
		 */
		private void setNext() {
			hasNext = false;
			while (!this.hasNext && this.setIter.setNext()) {
				if(body.isHold()) {
					nextElt = new Mapplet<E,F>(x.getImmutableValue(),y.getImmutableValue());
					hasNext = true;
				}
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
			
		}
	}

	/**
	 * Registers this lambda as a listener on every non-constant referenced expression. The lambda
	 * counts as constant only when no referenced expression is non-constant, so an empty exprRef
	 * gives constant true. The lambda is finite when the free-identifier manager reports its
	 * identifiers as determined.
	 */
	private void init() {
		boolean constanttmp = true;
		for (final IExpression<?> e: this.exprRef) {
			if(EvalPredMonitor.isCanceled()){
				throw new InterruptError();
			}
			if(!e.isConstant()) {
				e.addDataListener(this);
				constanttmp = false;
			}
		}
		this.constant = constanttmp;
		this.finite = this.freeIdentM.isDeterminee();
	}
	
	public Lambda(IVariable<E> x , IExpression<F> y, IAffectationIteratorProvider<E> iterator,IFreeIdentifierManager curFreeIdentManager, IPredicate body, IPredicate iter, QuantifiedExpression expr, ArrayList<IExpression<?>> exprRef) {
		assert (x!=null && y!= null && iterator!=null && curFreeIdentManager!=null && body!=null && iter!=null && expr!=null && exprRef!=null);
		this.y=y;
		this.x=x;
		this.iteratorProvider=iterator;
		this.body=body;
		this.iterP=iter;
		this.freeIdentM=curFreeIdentManager;
		this.exprRef=exprRef;
		this.expr=expr;
		this.init();
	}

	
	/**
	 * Reads fields in the same order writeFields writes them: x, y, provider, body, iterP,
	 * manager, the typed expression text, then a count-prefixed exprRef list.
	 */
	@SuppressWarnings("unchecked")
	public Lambda(IPredicateBReader reader) throws IOException,
			ClassNotFoundException {
		this.x=(IVariable<E>)reader.readObject();
		this.y= (IExpression<F>) reader.readObject();
		this.iteratorProvider = (IAffectationIteratorProvider<E>)reader.readObject();
		this.body=(IPredicate)reader.readObject();
		this.iterP=(IPredicate)reader.readObject();
		this.freeIdentM=(IFreeIdentifierManager) reader.readObject();
		final String exprString = reader.readUTF();
		final IParseResult r = ff.parseExpression(exprString, LanguageVersion.LATEST, null);
		// If the stored text fails to parse, expr is left null.
		if (!r.hasProblem()) {
			this.expr =r.getParsedExpression();
		}
		else
			this.expr=null;
		
		final int size= reader.readInt();
		this.exprRef = new ArrayList<IExpression<?>>(size);
		for(int i =0 ; i< size; i++) {
			this.exprRef.add((IExpression<?>)reader.readObject());
		}
		// Constancy, finiteness and listener registration are not serialized, so they are
		// recomputed from the restored fields.
		this.init();
	}

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeObject(x);
		writer.writeObject(y);
		writer.writeObject(iteratorProvider);
		writer.writeObject(body);
		writer.writeObject(iterP);
		writer.writeObject(freeIdentM);
		writer.writeUTF(this.expr.toStringWithTypes());
		writer.writeInt(this.exprRef.size());
		for(int i =0 ; i< this.exprRef.size(); i++) {
			writer.writeObject(this.exprRef.get(i));
		}
	}

	/**
	 * Binds x to the pair's left side, then checks that both predicates hold and that y equals the
	 * right side. Example: for the pair 2↦4, x is set to 2; if both predicates hold and y
	 * evaluates to 4 the result is true, and if y evaluates to 5 it is false.
	 */
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		final IExpression<E> valX =  elt.getMutableValue().getLeft() ;
		x.setValue(valX);	
		if(iterP.isHold() && body.isHold() )
			if(y.equalsB(elt.getMutableValue().getRight()))
				return true;	
		return false;
	}

	/**
	 * Enumerates the whole lambda into a Relation, throwing InfiniteSetError when init found it
	 * not finite. Each step tests only body, as LambdaIterator does; it does not also test iterP
	 * as contains does.
	 */
	@Override
	protected ISet<IMapplet<E, F>> createSet() {
		if(!this.finite)
			throw new InfiniteSetError("Enumération infinie sur la lambda "+this.expr.toString());
		final Relation<E,F> tmp = new Relation<E,F>();
		final IAffectationIterator ite = this.iteratorProvider.getIterator();
		while(ite.setNext()) {
			if(EvalPredMonitor.isCanceled()){
				throw new InterruptError();
			}
			if(this.body.isHold() ) {
				tmp.addValue(x.getImmutableValue(), y.getImmutableValue());
			}
		}
		return tmp;
	}

	/**
	 * Returns the y expression itself, not y.getImmutableValue() as the other methods do. Throws
	 * ImgWellDefinedError when iterP or body fails for the given value.
	 */
	@Override
	public IExpression<F> image(final IExpression<E> valX) {
		x.setValue(valX);	
		if(iterP.isHold() ) {
			if(this.body.isHold()) {
				return y;
			}
		}
		throw new ImgWellDefinedError(expr.toString(), this,x);
	}

	@Override
	public  boolean isConstant() {
		return this.constant;
	}

	@Override
	public boolean isFiniteSet() {
		return this.finite;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public IExpression<ISet<E>> getDom() {
		// A Conjunction with no children puts no condition on x, so the domain is taken directly
		// from the provider's set without enumerating.
		if (this.body instanceof Conjunction && ((Conjunction)this.body).getChilds().length == 0) {
			return this.iteratorProvider.getSet();
		}
		else{
			// The TreeSet orders with ExpressionComparator and merges values it compares equal.
			final TreeSet<IExpression<E>> result = new TreeSet<IExpression<E>>(
					new ExpressionComparator());
			for (IExpression<IMapplet<E,F>> m: this) {
				if(EvalPredMonitor.isCanceled()){
					throw new InterruptError();
				}
				result.add(m.getMutableValue().getLeft().getImmutableValue());
			}
			return new EnumeratedBSet<E>(result);
		}
	}

	/**
	 * Enumerates every mapplet and collects the right sides; equal images collapse, so the pairs
	 * 1↦0 and 2↦0 give {0}.
	 */
	@Override
	public ISet<F> getRan() {
	
		final TreeSet<IExpression<F>> result=new TreeSet<IExpression<F>>(new ExpressionComparator());
		for(IExpression<IMapplet<E,F>> m : this) {
			if(EvalPredMonitor.isCanceled()){
				throw new InterruptError();
			}
			result.add(m.getMutableValue().getRight().getImmutableValue());
		}
		return new EnumeratedBSet<F>(result);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public  ISet<F> getImSetSingleton(IExpression<E> valX) {
		x.setValue(valX);	
		TreeSet<IExpression<F>> tmp= new TreeSet<IExpression<F>>(new ExpressionComparator());
		if(iterP.isHold() && body.isHold() ){
				tmp.add(y.getImmutableValue());
		}
		return new EnumeratedBSet<F>(tmp);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		TreeSet<IExpression<F>> tmp= new TreeSet<IExpression<F>>(new ExpressionComparator());
		for(IExpression<E> curX:X.getMutableValue()) {
			if(EvalPredMonitor.isCanceled()){
				throw new InterruptError();
			}
			x.setValue(curX);	
			if(iterP.isHold() && body.isHold())
				tmp.add(y.getImmutableValue());

		}	
		return new EnumeratedBSet<F>(tmp);
	}

	/**
	 * Stops at the first referenced expression that is not closed; an empty exprRef gives true.
	 */
	@Override
	public  boolean isClosed() {
		boolean result =true;
		for (final IExpression<?> e:this.exprRef) {
			if(EvalPredMonitor.isCanceled()){
				throw new InterruptError();
			}
			if (!e.isClosed()) {
				result= false;
				break;
			}
		}
		return result;
	}

	/**
	 * Fast path for a matcher that fixes the left side and leaves the right side free: the pair is
	 * computed directly instead of searched for. If a predicate fails there, the result stays null
	 * and the superclass is not consulted. image rebinds x and checks the predicates again before
	 * returning y.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> IExpression<IMapplet<E, F>> anyEltMatch(M m) {
		IExpression<IMapplet<E, F>> result = null;
		boolean resultOK = false;
		if(m instanceof MappletMatcher) {
			final IMatcher right  = ((MappletMatcher<E,F>)m).getRight();
			final IMatcher left  = ((MappletMatcher<E,F>)m).getLeft();
			if(right instanceof FreeMatcher && left instanceof SimpleMatcher ) {
				resultOK=true;
				final IExpression<E> rL =((SimpleMatcher<E>)left).getMatchedValue();
				x.setValue(rL);
				if(iterP.isHold()&& body.isHold()){			
					final IExpression<F> rR = image(rL);
					result= new Mapplet<E,F>(rL.getImmutableValue(),rR.getImmutableValue());
				}	
			}
		}
		if(!resultOK)
			result = super.anyEltMatch(m);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m) {
		if(m instanceof SubRelationMatcher) {
			final ISet<E> X =((SubRelationMatcher<E,F>)m).getSet().getMutableValue();
			TreeSet<IExpression<IMapplet<E, F>>> tmp= new TreeSet<IExpression<IMapplet<E, F>>>(new ExpressionComparator());
			for(IExpression<E> valX: X.getMutableValue()) {
				if(EvalPredMonitor.isCanceled()){
					throw new InterruptError();
				}
				x.setValue(valX);
				if(iterP.isHold()&& body.isHold()){
					tmp.add(new Mapplet<E,F>(x.getImmutableValue(),y.getImmutableValue()));
				}
			}
			return new EnumeratedBSet<IMapplet<E, F>> (tmp);
		}
		if(m instanceof MappletMatcher) {
			final IMatcher mX = ((MappletMatcher<E,F>)m).getLeft();
			final IMatcher mY = ((MappletMatcher<E,F>)m).getRight();
			// A fixed left side with a free right side yields at most one pair.
			if(mX instanceof SimpleMatcher && mY instanceof FreeMatcher) {
				x.setValue(((SimpleMatcher<E>) mX).getMatchedValue());
				final TreeSet<IExpression<IMapplet<E, F>>> tmp= new TreeSet<IExpression<IMapplet<E, F>>>(new ExpressionComparator());
				if(iterP.isHold()&& body.isHold())
					tmp.add(new Mapplet<E,F>(x.getImmutableValue(),y.getImmutableValue()));
				return new EnumeratedBSet<IMapplet<E, F>> (tmp);
			}
			
		}
		// Other matchers fall back to the superclass behaviour.
		return super.allElt(m);
	}

	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		assert visitor!=null;
		visitor.visitLambda(this);
	}
	public IPredicate getBody() {
		return this.body;
	}
	public IPredicate getIterP() {
		return this.iterP;
	}
	public IVariable<E> getX() {
		return this.x;
	}
	public IExpression<F> getY() {
		return this.y;
	}

	/**
	 * Wraps the provider's random-order iterator; body is filtered the same way as in iterator.
	 */
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator() {
		return new LambdaIterator(this.iteratorProvider.getRandomIterator());
	}

	@Override
	public Iterator<IExpression<IMapplet<E, F>>> iterator() {
		return new LambdaIterator(this.iteratorProvider.getIterator());
	}

	@Override
	public Expression toExpression() {
		return this.expr;
	}


	
}
