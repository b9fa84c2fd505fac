/*
 * Models the range of a relation, given as an expression over a set of mapplets, as a set whose
 * value is built lazily through ADeferredSet. createSet builds the range by collecting each
 * mapplet's right side into a sorted set. contains does not build the range: it stores the queried
 * element in the shared variable y and asks the relation for any mapplet that matches the pattern
 * set up in init. Both constructors assign relation before calling init, because init reads it.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.set.abstractSet.ADeferredSet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.FreeMatcher;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.matcher.MappletMatcher;
import com.talvavio.predicateB.matcher.SimpleMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.TreeSet;

import org.gallavan.core.ast.Expression;

/**
 * 
 * Range of a relation
 * 
 */
public class Ran<E extends IExpression<E>,F extends IExpression<F>> extends ADeferredSet<F>
{

   private void init()
   {
      // Only a non-constant relation gets this set registered as a data listener.
      if (!relation.isConstant())
         relation.addDataListener(this);
      // The left side uses a free matcher over an unnamed variable and the right side a simple
      // matcher over y, so contains can reuse this one matcher and change only y's value.
      matcher = new MappletMatcher<E,F>(new FreeMatcher<E>(new Variable<E>("",null)),new SimpleMatcher<F>(y));
   }

   public Ran(IExpression<ISet<IMapplet<E,F>>> rel)
   {
      assert(rel!=null);
      relation = rel;
      init();
   }
   
   public Ran(IPredicateBReader reader) throws IOException, ClassNotFoundException
   {
      // Only the relation is serialized, as writeFields shows, so y and the matcher are rebuilt by
      // init rather than read back.
      relation = (IExpression<ISet<IMapplet<E,F>>>) reader.readObject();
      init();
   }

   @Override
   public void writeFields(IPredicateBWriter writer) throws IOException
   {
      writer.writeObject(relation);
   }

   @Override
   protected ISet<F> createSet()
   {
      // The comparator merges values that compare equal, so a value reached from several domain
      // elements appears once; for example {1↦a, 2↦a, 3↦b} gives {a, b}.
      TreeSet<IExpression<F>> s = new TreeSet<IExpression<F>>(new ExpressionComparator());
      for (IExpression<IMapplet<E,F>> m : relation.getMutableValue())
      {
         s.add(m.getMutableValue().getRight());
      }
      return new EnumeratedBSet<F>(s);
   }

   @Override
   public boolean contains(IExpression<F> elt)
   {
      // Writing elt into y is what makes the preset matcher look for this element; y keeps the
      // last queried value after the call returns.
      y.setValue(elt);
      // A null result means that no mapplet's right side matched.
      if (relation.getMutableValue().anyEltMatch(matcher)!=null)
         return true;
      return false;
   }

   @Override
   public boolean isFiniteSet()
   {
      return relation.isFiniteSet();
   }

   @Override
   public IExpression<F> anyElt() throws EmptySetException
   {
      // The relation's anyElt decides which pair is used, and any EmptySetException it throws
      // propagates unchanged.
      return relation.getMutableValue().anyElt().getMutableValue().getRight();
   }

   @Override
   public <V extends IDataVisitor> void accept(V visitor)
   {
      visitor.visitRan(this);
   }
   
   public IExpression<ISet<IMapplet<E,F>>> getRelation()
   {
      return relation;
   }
   
   @Override
   public boolean isEmpty()
   {
      // The range is empty exactly when the relation has no mapplets.
      return relation.getMutableValue().isEmpty();
   }
   
   @Override
   public boolean isConstant()
   {
      return relation.isConstant();
   }
   
   @Override
   public boolean isClosed()
   {
      return relation.isClosed();
   }


   private final IExpression<ISet<IMapplet<E,F>>> relation;
   protected IVariable<F> y = new Variable<F>("",null);
   private IMatcher<IMapplet<E,F>> matcher;

   @Override
   public Expression toExpression()
   {
      // Rebuilds a syntax tree as a unary range expression over the relation's own tree.
      return ff.makeUnaryExpression(Expression.KRAN, relation.toExpression(), null);
   }

}
