/*
 * Models the difference of two set expressions, left minus right, held by ABinarySet. Iteration
 * walks the left set and skips each element the right set contains, polling the evaluation monitor
 * for cancellation on every step. createSet reuses that iteration to build a sorted enumerated
 * copy. Membership, emptiness and element choice also test candidates from the left against the
 * right, with separate branches for when the left set is infinite.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ABinarySet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import org.gallavan.core.ast.Formula;

/**
 * 
 * Set difference
 * 
 */
public class SetMinus<E extends IExpression<E>> extends ABinarySet<E,E,E>
{

   /**
    * 
    * Iterator on set difference
    */
   protected class SetMinusIterator implements Iterator<IExpression<E>>
   {

      /**
       * 
       * Iterator on left set
       */
      protected final Iterator<IExpression<E>> leftIterator;

      /**
       * 
       * Next value to be returned by the iterator
       */
      protected IExpression<E> nextValue;

      /**
       * 
       * true if there is a next value
       */
      protected boolean hasNext;

      public SetMinusIterator(Iterator<IExpression<E>> iterator)
      {
         leftIterator = iterator;
         // The first kept element is found eagerly, so hasNext can answer from the flag alone;
         // building the iterator can therefore already scan and be interrupted.
         setNext();
      }

      @Override
      public boolean hasNext()
      {
         return hasNext;
      }

      @Override
      public IExpression<E> next()
      {
         assert(hasNext);
         // The value is saved before setNext overwrites nextValue with the following lookahead.
         IExpression<E> result = nextValue;
         setNext();
         return result;
      }

      /**
       * 
       * Set nextValues
       * 
       */
      private void setNext()
      {
         // The flag is reset first so that an exhausted left iterator leaves hasNext false; with
         // left {1,2,3} and right {2,3}, after 1 is returned the loop reads 2 and 3, skips both,
         // and ends with hasNext false.
         hasNext = false;
         while (leftIterator.hasNext() && !hasNext)
         {
            // Cancellation is polled once per left element, so a long run of skipped elements can
            // still be stopped with InterruptError.
            if (EvalPredMonitor.isCanceled())
               throw new InterruptError();
            nextValue = leftIterator.next();
            if (!(right.getMutableValue()).contains(nextValue))
            {
               hasNext = true;
            }
         }
      }

      @Override
      public void remove()
      {
         // Removal is not supported; with assertions disabled this call does nothing.
         assert(false);
      }
   }

   public SetMinus(IExpression<ISet<E>> left, IExpression<ISet<E>> right)
   {
      super(left,right);
   }

   public SetMinus(IPredicateBReader reader) throws IOException, ClassNotFoundException
   {
      super(reader);
   }
   
   @Override
   protected ISet<E> createSet()
   {
      TreeSet<IExpression<E>> tmp = new TreeSet<IExpression<E>>(new ExpressionComparator());
      // Iterating this runs through SetMinusIterator, so excluded elements never reach tmp;
      // immutable values are stored.
      for (IExpression<E> elt : this)
      {
         tmp.add(elt.getImmutableValue());
      }
      return new EnumeratedBSet<E>(tmp);
   }

   @Override
   public boolean contains(IExpression<E> elt)
   {
      // Both conditions must hold, and the right set is consulted only when elt is in the left.
      if (left.getMutableValue().contains(elt) && !right.getMutableValue().contains(elt))
      {
         return true;
      }
      return false;
   }

   @Override
   public boolean isFiniteSet()
   {
      // Finiteness follows the left operand only.
      return left.isFiniteSet();
   }

   @Override
   public Iterator<IExpression<E>> iterator()
   {
      return new SetMinusIterator(left.getMutableValue().iterator());
   }

   @Override
   public <V extends IDataVisitor> void accept(V visitor)
   {
      visitor.visitSetMinus(this);
   }

   @Override
   public Iterator<IExpression<E>> getRandomIterator()
   {
      // Same filtering as iterator, applied to the left set's random order.
      return new SetMinusIterator(left.getMutableValue().getRandomIterator());
   }

   @Override
   public boolean isEmpty()
   {
      // With a finite left, the set is empty exactly when every left element is in right. With an
      // infinite left, the answer depends only on the right: a finite right returns false, and an
      // infinite right returns true.
      if (left.isFiniteSet())
      {
         for (IExpression<E> elt : left.getMutableValue())
         {
            if (!right.getMutableValue().contains(elt))
               return false;
         }
         return true;
      }
      else
      {
         if (right.isFiniteSet())
            return false;
         else
            return true;
      }
   }

   @Override
   public IExpression<E> anyElt() throws EmptySetException
   {
      if (left.isFiniteSet())
      {
         for (IExpression<E> elt : left.getMutableValue())
         {
            if (!right.getMutableValue().contains(elt))
               return elt;
         }
      }
      else
      {
         ISet<E> base = left.getMutableValue();
         ISet<E> r = right.getMutableValue();
         // With an infinite left, up to 100 elements are drawn through the left set's anyElt, and
         // the first one not in right is returned; if every draw is in right, control falls
         // through to the exception.
         for (int i = 0; i < 100; i++)
         {
            IExpression<E> cur = base.anyElt();
            if (!r.contains(cur))
               return cur;
         }
      }
      // Reached when a finite left has every element in right, or when the 100 draws all failed.
      throw new EmptySetException();
   }

   @Override
   protected int getTag()
   {
      return Formula.SETMINUS;
   }

}
