/*
 * Represents the domain restriction of a relation to a set: a pair x↦y is kept when it belongs to
 * the relation and x belongs to setRes. contains applies both tests. createSet builds the deferred
 * value by filtering the relation's pairs through contains. Both operands are subscribed at
 * construction, so changes to either one reach this object.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public class DomRes<E extends IExpression<E>,
						F extends IExpression<F>>
							extends ADeferredSet<IMapplet<E,F>>{
	private final IExpression<ISet<E>> setRes;
	private final IExpression<ISet<IMapplet<E,F>>> relation;
	
	/**
	 * Both operands are subscribed even when they are constant.
	 */
	private void init(){
		this.setRes.addDataListener(this);
		this.relation.addDataListener(this);
	}
	
	/**
	 * @param setRes un ensemble
	 * @param relation une relation*/
	public DomRes(IExpression<ISet<E>> setRes,
					IExpression<ISet<IMapplet<E,F>>> relation){
		this.setRes = setRes;
		this.relation = relation;
		this.init();
	}		
	
	/**@param reader lecteur*/
	public DomRes(IPredicateBReader reader) throws IOException, ClassNotFoundException{
		this.setRes = (IExpression<ISet<E>>) reader.readObject();
		this.relation = (IExpression<ISet<IMapplet<E,F>>>) reader.readObject();
		init();
	}
	
	/**
	 * @param writer scripteur*/
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException{
		writer.writeObject(this.setRes);
		writer.writeObject(this.relation);
	}
	
	/**
	 * With setRes {1} and relation {1↦a, 2↦b}, 1↦a passes both tests and 2↦b fails the set test.
	 */
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		if (this.relation.getMutableValue().contains(elt) && 
				this.setRes.getMutableValue().contains(elt.getMutableValue().getLeft()))
			return true;
		else
			return false;
	}
	
	/**
	 * Every candidate pair comes from the relation itself, so only the setRes test can reject one,
	 * although contains checks relation membership again.
	 */
	@Override
	protected ISet<IMapplet<E, F>> createSet() {
		Relation<E,F> tmp = new Relation<E,F>();
		for (IExpression<IMapplet<E, F>> m : this.relation.getMutableValue())
			if (this.contains(m))
				tmp.addValue(m.getMutableValue().getLeft().getImmutableValue(),
							 m.getMutableValue().getRight().getImmutableValue());
		return tmp;
	}
	
	@Override
	public boolean isConstant() {
		if (this.setRes.isConstant() && this.relation.isConstant())
			return true;
		else
			return false;
	}
	
	/**
	 * The result is a subset of the relation, so its finiteness follows the relation's.
	 */
	@Override
	public boolean isFiniteSet() {
		return this.relation.isFiniteSet();
	}
	
	@Override
	public boolean isClosed(){
		if (this.setRes.isClosed() && this.relation.isClosed())
			return true;
		else
			return false;
	}
	
	@Override
	public <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitDomRes(this);
	}
	
	/**
	 * @return relation*/
	public IExpression<ISet<IMapplet<E, F>>> getRelation() {
		return this.relation;
	}

	
	/**
	 * @return l'ensemble utilisé pour la selection*/
	public IExpression<ISet<E>> getSetRes() {
		return this.setRes;
	}
	
	/**
	 * Builds a DOMRES node with the set as first operand and the relation second.
	 */
	@Override
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.DOMRES,this.setRes.toExpression(),this.relation.toExpression(),null);
	}
}
