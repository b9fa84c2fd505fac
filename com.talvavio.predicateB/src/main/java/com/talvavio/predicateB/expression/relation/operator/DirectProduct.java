/*
 * Represents the direct product of two relations over a shared domain: x↦(f↦g) belongs to it when
 * x↦f is in the left relation and x↦g is in the right one. The base class holds the two operands.
 * createSet builds the whole relation by querying the right side for each left pair, while allElt
 * shortcuts the query for a fixed x by querying both sides and crossing their images. getDom,
 * getRan and both image queries walk the full enumeration of this set and gather results into
 * sorted sets that drop duplicates.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ABinarySet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class DirectProduct<E extends IExpression<E>,
							F extends IExpression<F>,
							G extends IExpression<G>>
				extends ABinarySet<IMapplet<E,F>,IMapplet<E,G>,IMapplet<E,IMapplet<F,G>>>
				implements IRelation<E, IMapplet<F, G>>,
							IDataListener{

	/**
	 * @param l la premiere relation
	 * @param r la deuxiemme relation*/
	public DirectProduct(IExpression<ISet<IMapplet<E,F>>> l,
							IExpression<ISet<IMapplet<E,G>>> r){
		super(l,r);
	}
	
	/**@param reader lecteur*/
	public DirectProduct(IPredicateBReader reader) throws IOException, ClassNotFoundException{
		super(reader);
	}
	
	/**
	 * For each pair of the left relation, x is bound to its left part and the right relation is
	 * asked for every pair starting at x; each match yields x↦(f↦g). With left {1↦a, 2↦b} and
	 * right {1↦c, 1↦d}, the result is {1↦(a↦c), 1↦(a↦d)}, and 2 contributes nothing.
	 */
	@Override
	protected ISet<IMapplet<E, IMapplet<F, G>>> createSet(){
		Relation<E,IMapplet<F,G>> result = new Relation<E,IMapplet<F,G>>();
		Variable<E> x = new Variable<E>("x",null);
		Variable<G> y = new Variable<G>("y",null);
		// The matcher is built once and reused: setting x before each query points it at the
		// current left part.
		MappletMatcher<E,G> matcher = new MappletMatcher<E,G>(new SimpleMatcher(x),new FreeMatcher(y));
		for (IExpression<IMapplet<E,F>> ml : this.left.getMutableValue()){
			x.setValue(ml.getMutableValue().getLeft().getImmutableValue());
			ISet<IMapplet<E,G>> tmp = this.right.getMutableValue().allElt(matcher);
			for (IExpression<IMapplet<E,G>> mR : tmp){
				Mapplet<F,G> mY = new Mapplet<F,G>(ml.getMutableValue().getRight().getImmutableValue(),mR.getMutableValue().getRight().getImmutableValue());
				result.addValue(x.getValue(),mY);
			}
		}
		return result;
	}
	
	/**
	 * When the matcher fixes the left part and leaves the right free, the same left matcher mX
	 * filters both operands, and every image f is paired with every image g. An x with two left
	 * images and three right images therefore gives six pairs. A null result afterwards means the
	 * shortcut did not apply, and the inherited allElt is used.
	 */
	@Override
	public <M extends IMatcher<IMapplet<E, IMapplet<F, G>>>> ISet<IMapplet<E, IMapplet<F, G>>> allElt(M m){
		ISet<IMapplet<E, IMapplet<F, G>>> result = null;
		if (m instanceof MappletMatcher){
			IMatcher<E> mX = ((MappletMatcher)m).getLeft();
			IMatcher<IMapplet<F,G>> mY = ((MappletMatcher)m).getRight();
			if ((mX instanceof SimpleMatcher) &&
				(mY instanceof FreeMatcher)){
				Variable<F> yF = new Variable<F>("yF",null);
				IMatcher<IMapplet<E,F>> m1 = new MappletMatcher<E,F>(mX,new FreeMatcher(yF));
				ISet<IMapplet<E,F>> s1 = this.left.getMutableValue().allElt(m1);
				Variable<G> yG = new Variable<G>("yF",null);
				IMatcher<IMapplet<E,G>> m2 = new MappletMatcher<E,G>(mX,new FreeMatcher(yG));
				ISet<IMapplet<E,G>> s2 = this.right.getMutableValue().allElt(m2);
				TreeSet<IExpression<IMapplet<E, IMapplet<F,G>>>> tmp = new TreeSet<IExpression<IMapplet<E, IMapplet<F,G>>>>(new ExpressionComparator());
				for (IExpression<IMapplet<E,F>> e1 : s1.getMutableValue()){
					E rX = e1.getMutableValue().getLeft().getImmutableValue();
					F rY1 = e1.getMutableValue().getRight().getImmutableValue();
					for(IExpression<IMapplet<E,G>> e2 : s2.getMutableValue()){
						G rY2 = e2.getMutableValue().getRight().getImmutableValue();
						tmp.add(new Mapplet<>(rX,new Mapplet(rY1,rY2)));
					}//fin boucle sur G
				}//fin boucle sur F
				result = new EnumeratedBSet<IMapplet<E, IMapplet<F, G>>>(tmp);
			}
		}		
		if (result==null) result = super.allElt(m);
		return result;
	}
	
	/**
	 * Collects the left part of every pair, so a left part shared by several pairs appears once.
	 */
	@Override
	public ISet<E> getDom(){
		TreeSet<IExpression<E>> result = new TreeSet<IExpression<E>>(new ExpressionComparator());
		for (IExpression<IMapplet<E, IMapplet<F, G>>> e : this)
			result.add(e.getMutableValue().getLeft().getImmutableValue());
		return new EnumeratedBSet<E>(result);
	}
	
	@Override
	public ISet<IMapplet<F, G>> getRan(){
		TreeSet<IExpression<IMapplet<F,G>>> result = new TreeSet<IExpression<IMapplet<F,G>>>(new ExpressionComparator());
		for (IExpression<IMapplet<E, IMapplet<F, G>>> e : this){
			result.add(e.getMutableValue().getRight().getImmutableValue());
		}
		return new EnumeratedBSet<IMapplet<F,G>>(result);
	}
	
	/**
	 * Scans every pair and keeps the right parts whose left part equalsB x.
	 */
	@Override
	public ISet<IMapplet<F,G>> getImSetSingleton(IExpression<E> x){
		TreeSet<IExpression<IMapplet<F,G>>> result = new TreeSet<IExpression<IMapplet<F,G>>>(new ExpressionComparator());
		for (IExpression<IMapplet<E, IMapplet<F, G>>> e : this){
			if (e.getMutableValue().getLeft().equalsB(x))
				result.add(e.getMutableValue().getRight().getImmutableValue());
		}
		return new EnumeratedBSet<IMapplet<F,G>>(result);
	}
		
	/**
	 * The whole product is scanned again for each member of X, so the work grows with |X| times
	 * the size of this set.
	 */
	@Override
	public ISet<IMapplet<F,G>> getImSet(IExpression<ISet<E>> X){
		TreeSet<IExpression<IMapplet<F,G>>> result = new TreeSet<IExpression<IMapplet<F,G>>>(new ExpressionComparator());
		for (IExpression<E> x : X.getMutableValue()){
			for (IExpression<IMapplet<E, IMapplet<F, G>>> e : this)
				if (e.getMutableValue().getLeft().equalsB(x))
					result.add(e.getMutableValue().getRight().getImmutableValue());
		}
		return new EnumeratedBSet<IMapplet<F,G>>(result);
	}
		
	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitDirectProduct(this);
	}
	
	/**
	 * Supplies the DPROD operator tag through the base class's tag hook.
	 */
	@Override
	protected int getTag() {
		return Expression.DPROD;
	}
}
