/*
 * Presents the converse of a relation, turning each pair y↦x into x↦y, as a set of pairs. init
 * builds the swapped relation lazily into result on first need and reuses it afterwards. change
 * drops the cache and forwards the notification, so the next query rebuilds it from the current
 * relation. Membership, cardinality, emptiness, finiteness and closedness are read straight from
 * the wrapped relation without building the cache; the other queries call init first and delegate
 * to result.
 */
package com.talvavio.predicateB.expression.relation.operator;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.expression.relation.base.IRelation;
import com.talvavio.predicateB.expression.relation.base.Relation;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;

import org.gallavan.core.ast.Expression;

public class Converse<E extends IExpression<E>, F extends IExpression<F>>
						extends AData
						implements IRelation<E, F>,
									IDataListener{
	/**
	 * The wrapped relation, whose pairs run F↦E.
	 */
	protected final IExpression<ISet<IMapplet<F,E>>> relation;
	protected boolean constant;
	/**
	 * Cached converse; it is null until init runs and becomes null again after change.
	 */
	protected Relation<E,F> result;
	
	/**
	 * A constant relation is not subscribed, so once its cache is built it is never invalidated.
	 */
	private void initInstance(){
		this.constant = this.relation.isConstant();
		if (!this.constant) this.relation.addDataListener(this);
	}
	
	/**
	 * @param relation une relation*/
	public Converse(IExpression<ISet<IMapplet<F,E>>> relation){
		assert relation!=null;
		this.relation = relation;
		initInstance();
	}
	
	/**@param reader lecteur*/
	public Converse(IPredicateBReader reader) throws IOException, ClassNotFoundException{
		this.relation = (IExpression<ISet<IMapplet<F,E>>>) reader.readObject();
		initInstance();
	}
	
	/**
	 * @param writer scripteur*/
	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException{
		writer.writeObject(this.relation);
	}
	
	/**
	 * Creation de this.result
	 */
	protected void init(){
		if (this.result == null){
			this.result = new Relation<E,F>();
			for (IExpression<IMapplet<F,E>> e : this.relation.getMutableValue())
				this.result.addValue(e.getMutableValue().getRight().getImmutableValue(), e.getMutableValue().getLeft().getImmutableValue());
		}
	}
	
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		// Swaps the queried pair back and tests it against the wrapped relation, so no cache is
		// needed.
		return this.relation.getMutableValue().contains(new Mapplet<F,E>(elt.getMutableValue().getRight(),elt.getMutableValue().getLeft()));
	}
	
	@Override
	public boolean includes(ISet<IMapplet<E, F>> s) {
		init();
		return this.result.includes(s);
	}
	
	@Override
	public BigInteger card() {
		// Swapping is one-to-one, so the converse has as many pairs as the wrapped relation.
		return this.relation.getMutableValue().card();
	}
	
	@Override
	public ISet<IMapplet<E, F>> anySubSet() {
		init();
		return this.result.anySubSet();
	}
	
	@Override
	public IExpression<IMapplet<E, F>> anyElt() {
		init();
		return this.result.anyElt();
	}
	
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> IExpression<IMapplet<E, F>> anyEltMatch(M m) {
		init();
		return this.result.anyEltMatch(m);
	}
	
	@Override
	public <M extends IMatcher<IMapplet<E, F>>> ISet<IMapplet<E, F>> allElt(M m){
		init();
		return this.result.allElt(m);
	}
	
	@Override
	public ISet<IMapplet<E, F>> getImmutableValue() {
		init();
		return this.result;
	}
	
	/**
	 * Returns this lazy view itself, whereas getImmutableValue returns the built Relation.
	 */
	@Override
	public ISet<IMapplet<E, F>> getMutableValue() {
		return this;
	}
	
	@Override
	public boolean isConstant() {
		return this.constant;
	}
	
	@Override
	public boolean isFiniteSet() {
		return this.relation.isFiniteSet();
	}
	
	@Override
	public int compareTo(IExpression<ISet<IMapplet<E, F>>> o) {
		init();
		return this.result.compareTo(o);
	}
	
	/**
	 * Runs when the wrapped relation changes: the cache is cleared before this object's own
	 * listeners are notified, so any read they make rebuilds it.
	 */
	@Override
	public void change(){
		this.result = null;
		fireChange();
	}
	
	@Override
	public ISet<E> getDom() {
		init();
		return this.result.getDom();
	}
	
	@Override
	public ISet<F> getRan() {
		init();
		return this.result.getRan();
	}
	
	@Override
	public ISet<F> getImSet(IExpression<ISet<E>> X) {
		init();
		return this.result.getImSet(X);
	}
	
	@Override
	public boolean isEmpty() {
		return this.relation.getMutableValue().isEmpty();
	}
	
	@Override
	public ISet<F> getImSetSingleton(IExpression<E> x) {
		init();
		return this.result.getImSetSingleton(x);
	}
	
	@Override
	public boolean isClosed() {
		return this.relation.isClosed();
	}
	
	@Override
	public  <V extends IDataVisitor> void accept(V visitor) {
		visitor.visitConverse(this);
	}
	
	/**
	 * @return la relation*/
	public IExpression<ISet<IMapplet<F, E>>> getRelation() {
		return this.relation;
	}
	
	@Override
	public boolean equalsB(IExpression<ISet<IMapplet<E, F>>> expr){
		init();
		return this.result.equalsB(expr);
	}
	
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> iterator(){
		init();
		return this.result.iterator();
	}
	
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getAscendingIterator(){
		init();
		return this.result.getAscendingIterator();
	}
	
	@Override
	public Iterator<IExpression<IMapplet<E, F>>> getRandomIterator(){
		init();
		return this.result.getRandomIterator();
	}
	
	/**
	 * Rebuilds the syntax tree as a CONVERSE node over the wrapped relation's expression.
	 */
	@Override
	public Expression toExpression() {
		return ff.makeUnaryExpression(Expression.CONVERSE,this.relation.toExpression(),null);
	}
	
}
