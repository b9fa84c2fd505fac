/*
 * Represents the domain subtraction of a set from a relation: the pairs of the relation whose left
 * element is not in the subtracted set. For example, subtracting {1} from {1|->a, 2|->b} leaves
 * {2|->b}. Both constructors register this object as a data listener on both operands, so a change
 * in either one reaches it. contains answers membership directly from the operands, and createSet
 * builds the concrete relation by filtering the relation's pairs through that same test.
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

public class DomSub<E extends IExpression<E>, F extends IExpression<F>> extends ADeferredSet<IMapplet<E, F>> {
	
	/**
	 * Set whose elements are removed from the relation's domain; it is the left operand of the
	 * DOMSUB expression.
	 */
	private final IExpression<ISet<E>> setSub;
	private final IExpression<ISet<IMapplet<E, F>>> relation;
	
	
	/**
	 * Shared by both constructors so that a deserialized instance also listens to its operands.
	 */
	private void init() {
		this.setSub.addDataListener (this);
		this.relation.addDataListener (this);
	}
	
	
	public DomSub(IExpression<ISet<E>> domSub, IExpression<ISet<IMapplet<E, F>>> relation) {
		this.setSub = domSub;
		this.relation = relation;
		init();
	}

	
	
	/**************************** Serialisation *******************************/ 
	public DomSub(IPredicateBReader reader ) throws IOException, ClassNotFoundException {
		// Read in the order writeFields writes them: subtracted set first, then relation.
		this.setSub =  (IExpression<ISet<E>>) reader.readObject();
		this.relation = (IExpression<ISet<IMapplet<E, F>>>) reader.readObject();
		init();
	}

	@Override
	public void writeFields( IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.setSub);
		writer.writeObject(this.relation);
	}
	
	
	@Override
	public boolean contains(IExpression<IMapplet<E, F>> elt) {
		// The subtracted set is consulted only for pairs already in the relation; any pair outside
		// the relation is rejected at once.
		boolean result = this.relation.getMutableValue().contains( elt );
		if ( result ) {
			result = !this.setSub.getMutableValue().contains( elt.getMutableValue().getLeft());
		}
		return result;
	}

	@Override
	protected ISet<IMapplet<E, F>> createSet() {
		// Pairs are copied as immutable values, so the built relation does not follow later
		// changes to the operands' values.
		final Relation<E, F> tmp = new Relation<E, F>(); 
		for ( final IExpression<IMapplet<E, F>> m : this.relation.getMutableValue()) {
			if (contains(m)) {
				tmp.addValue( m.getMutableValue().getLeft().getImmutableValue(), 
								m.getMutableValue().getRight().getImmutableValue() );
			}
		}
		return tmp;
	}
	
	

	@Override
	public boolean isConstant() {
		if ( this.setSub.isConstant() && this.relation.isConstant() ) { 
			return true;
		}
		return false;
	}


	@Override
	public boolean isFiniteSet() {
		// The result is a subset of the relation, so the relation's finiteness alone decides.
		return relation.isFiniteSet();
	}
	
	
	
	@Override
	public boolean isClosed() {
		if ( this.setSub.isClosed() && this.relation.isClosed() ) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public <V extends IDataVisitor> void accept( V visitor) {
		visitor.visitDomSub(this);
	}
	
	public IExpression<ISet<IMapplet<E, F>>> getRelation() {
		return this.relation;
	}
	
	public IExpression<ISet<E>> getSetSub() {
		return this.setSub;
	}

	
	@Override
	public Expression toExpression() {
		return ff.makeBinaryExpression(Expression.DOMSUB, this.setSub.toExpression(), this.relation.toExpression(), null);
	}	
}
