/*
 * Represents the composition of two or more relations as a set of pairs computed on demand: x↦z
 * belongs to it when a chain x↦y1, y1↦y2, …, ↦z runs through every relation in list order.
 * createSet builds the whole set by pushing a frontier of images through each relation in turn.
 * allElt answers the query "all images of a fixed x" through createIm without building the full
 * set. contains tests one pair by descending through the relations with imageSet.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

public class Composition<E extends IExpression<E>,F extends IExpression<F>>
					extends ADeferredSet<IMapplet<E,F>>{
	/**
	 * Relations in composition order: entry 0 supplies the left parts of the result, and the last
	 * entry supplies the right parts.
	 */
	protected final IExpression<? extends ISet<? extends IMapplet<?,?>>>[] list;
	protected boolean constant;
	
	/**
	 * constant ends up true only if every relation is constant, and only the non-constant
	 * relations get this as a data listener.
	 */
	private void init(){
		boolean cons = true;
		for (IExpression<? extends ISet<? extends IMapplet<?,?>>> r : this.list){
			cons = r.isConstant() && cons;
			if (!r.isConstant())
				r.addDataListener(this);
		}
		this.constant = cons;
	}
	
	/**
	 * @param list les relations à composer*/
	public Composition (IExpression<? extends ISet<? extends IMapplet<?,?>>>[] list){
		// At least two relations are expected; this is checked only when assertions are enabled.
		assert list.length>=2;
		this.list = list;
		init();
	}
	
	/**@param reader lecteur*/
	public Composition(IPredicateBReader reader) throws IOException, ClassNotFoundException{
		// Reads a count and then that many relations, in the order in which writeFields writes
		// them.
		int count = reader.readInt();
		this.list = new IExpression[count];
		for (int i=0;i<count;i++)
			this.list[i] = (IExpression<? extends ISet<? extends IMapplet<?,?>>>) reader.readObject();
		this.init();
	}
	
	/**
	 * @param writer scripteur*/
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException{
		writer.writeInt(this.list.length);
		for (int i=0;i<this.list.length;i++)
			writer.writeObject(this.list[i]);
	}
		
	/**
	 * For each pair x↦y of the first relation, Y starts as {y}, and each later relation replaces Y
	 * by the right parts of its pairs whose left part is in Y; each y left in the final Y gives a
	 * pair x↦y. With {1↦2}, {2↦3, 2↦4} and {3↦5}, Y goes {2}, {3,4}, {5}, so the result is 1↦5,
	 * and 4 drops out for lack of a partner.
	 */
	@Override
	protected ISet<IMapplet<E, F>> createSet(){
		Relation<E,F> result = new Relation<E,F>();
		IVariable vX = new Variable("vX",null);
		IVariable vY = new Variable("vY",null);
		// One matcher serves every query: vX is bound to the current y and vY is freed before each
		// allElt call, so only pairs whose left part equals y match.
		IMatcher matcher = new MappletMatcher<>(new SimpleMatcher(vX), new FreeMatcher(vY));
		for(IExpression<? extends IMapplet<?, ?>> m : this.list[0].getMutableValue()){
			IExpression x = m.getImmutableValue().getLeft();
			assert x!=null;
			// Y is sorted by ExpressionComparator, so an image reached along several chains is
			// kept once; the loop below stops as soon as Y is empty, since no chain from x
			// survives.
			TreeSet<IExpression> Y = new TreeSet<IExpression>(new ExpressionComparator());
			Y.add(m.getImmutableValue().getRight());
			for (int i=1;i<this.list.length && !Y.isEmpty();i++){
				TreeSet<IExpression> Z = new TreeSet<IExpression>(new ExpressionComparator());
				for (IExpression y : Y){
					vX.setValue(y);
					vY.makeFree();
					for (Object z : this.list[i].getMutableValue().allElt(matcher)){
						Z.add(((IMapplet)((IExpression)z).getImmutableValue()).getRight());
					}
				}
				Y = Z;
			}//fin boucle sur les indices de this.list
			for (IExpression y : Y){
				result.addValue(x, y);
			}
		}
		return result;
	}
	
	/**
	 * Ajoute à result les couples (x, y) où x est la partie gauche de m
	 * et y une image de sa partie droite par les relations suivantes.
	 * @param result la relation à compléter
	 * @param m un couple de la première relation
	 */
	private void createIm(Relation<E,F> result, IExpression<? extends IMapplet<?, ?>> m) {
		IExpression x = m.getImmutableValue().getLeft();
		assert x!=null;
		TreeSet<IExpression> Y = new TreeSet<IExpression>(new ExpressionComparator());
		Y.add(m.getImmutableValue().getRight());
		// Builds its own matcher variables on each call, then follows the same frontier steps as
		// the loop body in createSet.
		IVariable vX = new Variable("vX",null);
		IVariable vY = new Variable("vY",null);
		IMatcher matcher = new MappletMatcher<>(new SimpleMatcher(vX), new FreeMatcher(vY));
		for (int i=1;i<this.list.length && !Y.isEmpty();i++){
			TreeSet<IExpression> Z = new TreeSet<IExpression>(new ExpressionComparator());
			for (IExpression y : Y){
				vX.setValue(y);
				vY.makeFree();
				for (Object z : this.list[i].getMutableValue().allElt(matcher)){
					Z.add(((IMapplet)((IExpression)z).getImmutableValue()).getRight());
				}
			}
			Y = Z;
		}//fin boucle sur les indices de this.list
		for (IExpression y : Y){
			result.addValue(x, y);
		}
	}
	
	@Override
	public boolean isConstant(){
		return this.constant;
	}
	
	/**
	 * Only the first list.length-1 relations are consulted, and the first one that is not finite
	 * ends the loop with false; the last relation is not examined.
	 */
	@Override
	public boolean isFiniteSet() {
		boolean result = true;
		for (int i=0;i<this.list.length-1;i++){
			result = this.list[i].isFiniteSet();
			if (!result)
				break;
		}
		return result;
	}
			
	@Override
	public boolean isClosed() {
		boolean result = true;
		for(IExpression<? extends ISet<? extends IMapplet<?, ?>>> r : this.list){
			result = r.isClosed();
			if (!result)
				break;
		}
		return result;
	}
	
	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitComposition(this);
	}
	
	/**
	 * @return la liste des relation à composer*/
	public IExpression<? extends ISet<? extends IMapplet<?, ?>>>[] getList() {
		return this.list;
	}
	
	/**
	 * Handles a matcher that fixes the left part and leaves the right free. It asks the first
	 * relation only for pairs starting at that x and runs createIm on each of them; any other
	 * matcher shape falls back to the inherited allElt.
	 */
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m){
		if (m instanceof MappletMatcher){
			IMatcher mX = ((MappletMatcher<?,?>)m).getLeft();
			IMatcher mY = ((MappletMatcher<?,?>)m).getRight();
			if ((mX instanceof SimpleMatcher) && (mY instanceof FreeMatcher)){
				IExpression xE = ((SimpleMatcher)mX).getMatchedValue();
				MappletMatcher m0 = new MappletMatcher(new SimpleMatcher(xE),new FreeMatcher(new Variable("y0",null)));
				ISet<? extends IMapplet<?, ?>> Y0 = this.list[0].getMutableValue().allElt(m0);
				Relation<E,F> result = new Relation<E,F>();
				for(IExpression mXY : Y0.getMutableValue()){
					createIm(result, mXY);
				}
				return result;
			}
		}
		return super.allElt(m);
	}
	
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		IExpression<E> x = elt.getMutableValue().getLeft();
		IExpression<F> y = elt.getMutableValue().getRight();
		return this.contains(x, y, 0);
	}
	
	/**
	 * @param x 
	 * @param y
	 * @param index
	 * @return true si (x,y) appartien à la composition des relations comprisent entre les indices index et this.list.length-1*/
	private boolean contains(IExpression x, IExpression y, int index){
		// At the last relation the pair is tested directly. Otherwise each image of x in
		// list[index] becomes the new left part at index+1, and the first chain that succeeds
		// returns true. For {1↦2} then {2↦3}, checking 1↦3 takes image 2 and finds 2↦3 in the last
		// relation.
		if (index == this.list.length-1) return this.list[index].getMutableValue().contains(new Mapplet<>(x, y));
		ISet Y = imageSet(this.list[index].getMutableValue(),x);
		for (Object y2 : Y){
			boolean result = false;
			if (y2 instanceof IExpression)				
				result = contains((IExpression)y2, y, index+1); 
			if (result)
				return true;
		}
		return false;
	}
	
	@Override
	public Expression toExpression() {
		Expression[] children = new Expression[this.list.length];
		for (int i=0;i<this.list.length;i++)
			children[i] = this.list[i].toExpression();
		return ff.makeAssociativeExpression(Expression.FCOMP,children,null);
	}
	
	/**
	 * @param e une expression
	 * @param rel une relation
	 * @return l'ensemble des Y tqs (e |-> Y) appartienne à rel*/
	private static <E extends IExpression<E>,F extends IExpression<F>> ISet<F> imageSet(ISet rel, IExpression e){
		if (rel instanceof IRelation)
			return ((IRelation)rel).getImSetSingleton(e);
		MappletMatcher<E,F> m = new MappletMatcher<E,F>(new SimpleMatcher(e),new FreeMatcher(new Variable("RelationImageSet",null)));
		ISet tmp = ((ISet)rel.getMutableValue()).allElt(m);
		TreeSet<IExpression<F>> result = new TreeSet<IExpression<F>>(new ExpressionComparator());
		for (Object xy : (ISet)tmp.getMutableValue()){
			IExpression<? extends IMapplet< ?,F>> mapp = (IExpression<? extends IMapplet< ?,F>>)xy;
			// The cancel flag is checked for each collected pair, so a long scan can be aborted
			// with InterruptError.
			if (EvalPredMonitor.isCanceled()) throw new InterruptError();
			result.add(mapp.getMutableValue().getRight().getImmutableValue());
		}
		return new EnumeratedBSet<F>(result);
	}
}
