/*
 * Models the union of any number of child set expressions held in the children array from
 * ANarySet. The ordered iterator walks the children one after another. The random iterator picks a
 * remaining child at random for each element. Neither iterator removes duplicates; only createSet
 * and allElt do, by collecting into a set sorted with ExpressionComparator. contains, anyEltMatch
 * and the ordered iterator try children in index order, and contains checks the evaluation monitor
 * between children.
 */
package com.talvavio.predicateB.expression.set.operator;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.set.abstractSet.ANarySet;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;
import com.talvavio.predicateB.matcher.IMatcher;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.utils.EvalPredMonitor;
import com.talvavio.predicateB.utils.ExpressionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import org.gallavan.core.ast.Formula;

/**
 * 
 * n_ary union
 * 
 */
public class Union<E extends IExpression<E>> extends ANarySet<E>
{

   private class UnionIterator implements Iterator<IExpression<E>>
   {
      private boolean hasNext = false;

      /**
       * cur starts at -1, so the first init begins scanning at child 0.
       */
      private int cur = -1; // current index

      private Iterator<IExpression<E>> curIterator; // iterator on current child

      public UnionIterator()
      {
         init();
      }

      private void init()
      {
         // init moves from the child after cur to the first child that has an element, skipping
         // empty ones; with children {}, {}, {5}, cur ends at 2 with curIterator on {5}. If no
         // child has elements, hasNext stays false.
         for (int i = cur + 1; i < children.length && !hasNext; i++)
         {
            curIterator = children[i].getMutableValue().iterator();
            hasNext = curIterator.hasNext();
            cur = i;
         }
      }

      @Override
      public boolean hasNext()
      {
         return hasNext;
      }

      @Override
      public IExpression<E> next()
      {
         // next does not check hasNext first; it relies on the caller having seen true.
         IExpression<E> result = curIterator.next();
         // When the current child runs out, init moves on at once, so hasNext stays accurate; an
         // element found in two children is returned twice.
         hasNext = curIterator.hasNext();
         if (!hasNext)
            init();
         return result;
      }

      @Override
      public void remove()
      {
         assert(false);
      }

   }

   /**
    * 
    * Random iterator for a union of set.
    * 
    */
   public class UnionRandomIterator implements Iterator<IExpression<E>>
   {

      private final ArrayList<Iterator<IExpression<E>>> iterators;

      public UnionRandomIterator()
      {
         iterators = new ArrayList<Iterator<IExpression<E>>>(children.length);
         // Only children with at least one element keep an iterator, so hasNext is just whether
         // the list is non-empty and next never picks an exhausted iterator.
         for (IExpression<ISet<E>> s : children)
         {
            Iterator<IExpression<E>> ite = s.getMutableValue().getRandomIterator();
            if (ite.hasNext())
               iterators.add(ite);
         }
      }

      @Override
      public IExpression<E> next()
      {
         // Each remaining child is equally likely, whatever its size; with no iterators left,
         // nextInt(0) throws IllegalArgumentException.
         int i = random.nextInt(iterators.size());
         IExpression<E> result = iterators.get(i).next();
         // An exhausted iterator is dropped right away so the next pick cannot land on it.
         if (!iterators.get(i).hasNext())
            iterators.remove(i);
         return result;
      }

      @Override
      public boolean hasNext()
      {
         return iterators.size() != 0;
      }

      @Override
      public void remove()
      {
         assert(false);
      }

   }

   /**
    * 
    * Used in UnionRandomIterator class
    */
   private static final Random random = new Random();

   @SuppressWarnings("unchecked")
   public Union(IExpression<ISet<E>>[] ch)
   {
      super(ch);
   }

   public Union(IPredicateBReader reader) throws IOException, ClassNotFoundException
   {
      super(reader);
   }
   
   @Override
   protected ISet<E> createSet()
   {
      // The sorted set collapses elements shared between children; for example {1,2} and {2,3}
      // give {1,2,3}.
      TreeSet<IExpression<E>> tmp = new TreeSet<IExpression<E>>(new ExpressionComparator());
      for (IExpression<ISet<E>> s : children)
      {
         for (IExpression<E> e : s.getMutableValue())
         {
            tmp.add(e.getImmutableValue());
         }
      }
      return new EnumeratedBSet<E>(tmp);
   }

   @Override
   public <F extends IMatcher<E>> ISet<E> allElt(F m)
   {
      TreeSet<IExpression<E>> result = new TreeSet<IExpression<E>>(new ExpressionComparator());
      for (IExpression<ISet<E>> child : children)
      {
         // Each child filters with the same matcher, and the matches are merged and de-duplicated
         // as immutable values.
         ISet<E> tmp = child.getMutableValue().allElt(m);
         for (IExpression<E> e : tmp)
         {
            result.add(e.getImmutableValue());
         }
      }
      return new EnumeratedBSet<E>(result);
   }

   @Override
   public <F extends IMatcher<E>> IExpression<E> anyEltMatch(F m)
   {
      // Returns the first non-null match, trying children in order, or null when no child matches
      // or there are no children.
      IExpression<E> result = null;
      for (IExpression<ISet<E>> s : children)
      {
         result = s.getMutableValue().anyEltMatch(m);
         if (result!=null) break;
      }
      return result;
   }

   @Override
   public boolean contains(IExpression<E> elt)
   {
      // Stops at the first child containing elt; with zero children the result is false.
      boolean result = false;
      int index = 0;
      while (!result && index<children.length)
      {
         if (EvalPredMonitor.isCanceled()) throw new InterruptError();
         IExpression<ISet<E>> s = children[index];
         result = s.getMutableValue().contains(elt);
         index++;
      }
      return result;
   }

   @Override
   public <V extends IDataVisitor> void accept(V visitor)
   {
      visitor.visitUnion(this);
   }

   @Override
   public Iterator<IExpression<E>> iterator()
   {
      return new UnionIterator();
   }

   @Override
   public Iterator<IExpression<E>> getRandomIterator()
   {
      return new UnionRandomIterator();
   }

   @Override
   protected int getTag()
   {
      return Formula.BUNION;
   }
}
