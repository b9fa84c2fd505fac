/*
 * Holds a union of integer ranges as a list sorted by lower bound, in which no two ranges overlap
 * or touch, and merges each added range with its neighbours. Membership, emptiness and element
 * choice scan that list, and the nested iterator walks the ranges in list order. Instances report
 * themselves as constant, finite and closed. The reader constructor appends ranges exactly as
 * read, keeping the order writeFields wrote them in.
 */
package com.talvavio.predicateB.expression.set.upto;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.EmptySetException;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.set.abstractSet.ABSet;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.EvalPredMonitor;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import org.gallavan.core.ast.Expression;

/**
 * <p>
 * La classe <code>UptoUnion</code> permet de cr&eacute;er 
 * le code B correspond &agrave; l'union de plages d'entier.
 * </p>
 * 
 */
public class UptoUnion extends ABSet<INumber>{
  
  /**
   * Chains the iterators of the ranges in list order; the list iterator is taken at construction,
   * so the list must not change while iterating.
   */
  public class UptoUnionIterator implements Iterator<IExpression<INumber>>{
    private final Iterator<IUpto> ite;
    private Iterator<IExpression<INumber>> curIte;
    
    public UptoUnionIterator(){
      this.ite = elts.iterator();
    }
    /**
     * Starts the first range lazily, then skips ranges whose iterators are exhausted or empty,
     * checking for cancellation before each switch and throwing InterruptError if canceled.
     */
    public boolean hasNext() {
      boolean result;
      if (this.curIte == null){
        if (!this.ite.hasNext()) return false;
        else this.curIte = this.ite.next().iterator();
      }
      result = this.curIte.hasNext();
      while (!result && this.ite.hasNext()){
        if(EvalPredMonitor.isCanceled()){
          throw new InterruptError();
        }
        this.curIte = this.ite.next().iterator();
        result = this.curIte.hasNext();
      }
      return result;
    }
    
    
    /**
     * curIte is set only by hasNext, so hasNext must be called first.
     */
    public IExpression<INumber> next() {
      return this.curIte.next();
    }

    public void remove() {
      assert false;
    }  
    
  }
  
  private static final Random random = new Random();
  
  ArrayList<IUpto> elts = new ArrayList<IUpto>();
  public UptoUnion(){}
  
  public UptoUnion(final IPredicateBReader reader) throws IOException, ClassNotFoundException{
    int count = reader.readInt();
    for(int i=0;i<count;i++){
      IUpto upto = (IUpto)reader.readObject();
      this.elts.add(upto);
    }
  }
  public void writeFields(final IPredicateBWriter writer)throws IOException{
    writer.writeInt(this.elts.size());
    for(int i=0;i<this.elts.size();i++){
      writer.writeObject(this.elts.get(i));
    }
  }
  
  /**
   * The range must be constant, and an inverted range such as 5..3 is ignored. Because the list is
   * sorted and separated, the stored ranges that overlap or touch the new one form one contiguous
   * run, so the scan stops after it.
   */
  public void add(IUpto elt){
    assert elt != null && elt.isConstant();
    BigInteger min = elt.getMinValue();
    BigInteger max = elt.getMaxValue();
    if (min.compareTo(max)>0) return;
    int indI1 = -1;
    int indI2 = -1;
    boolean first = true;
    for (int i=0;i<this.elts.size();i++){
      if (isUpto(elt,this.elts.get(i))){
        if (first){
          indI1 = i;
          indI2 = i;
          first = false;
        }else indI2 = i;
      } else if (!first) break;
    }
    // The run is replaced by one range spanning all of them: with stored 1..3 and 10..12, adding
    // 4..9 touches both and gives the single range 1..12.
    if (indI1 != -1){
          BigInteger minR = min.min(this.elts.get(indI1).getMinValue());
          BigInteger maxR = max.max(this.elts.get(indI2).getMaxValue());
          for (int i=indI2;i>=indI1;i--) this.elts.remove(i);
          this.elts.add(indI1,new Upto(new DefaultNumber(minR),new DefaultNumber(maxR)));
    } else if (this.elts.isEmpty()) this.elts.add(elt);
    else if (max.compareTo(this.elts.get(0).getMinValue())<0) this.elts.add(0,elt); 
    else {
      // Otherwise the range goes before the first stored range whose lower bound is not below its
      // upper bound: adding 6..7 to 1..3 and 10..12 stops at index 1.
      int i = 1;
      while (i < this.elts.size() && this.elts.get(i).getMinValue().compareTo(max) < 0) i++;
      this.elts.add(i, elt);
    }
  }
  
  /**
   * True when the ranges overlap or are adjacent, tested by whether an endpoint of one lies in the
   * other widened by one on each side; 1..3 and 4..6 match because 3 lies in 3..7.
   */
  private boolean isUpto(IUpto I1,IUpto I2){
    BigInteger min1 = I1.getMinValue();
    BigInteger max1 = I1.getMaxValue();
    BigInteger min2 = I2.getMinValue();
    BigInteger max2 = I2.getMaxValue();
    if (!contains(min1,min2.subtract(BigInteger.ONE),max2.add(BigInteger.ONE)) &&
        !contains(max1,min2.subtract(BigInteger.ONE),max2.add(BigInteger.ONE)) &&
        !contains(min2,min1.subtract(BigInteger.ONE),max1.add(BigInteger.ONE)) &&
        !contains(max2,min1.subtract(BigInteger.ONE),max1.add(BigInteger.ONE))) return false;
    return true;
  }
  
  private boolean contains(BigInteger x,BigInteger bi,BigInteger bm){
    if (x.compareTo(bi) >= 0 && x.compareTo(bm) <= 0) return true;
    else return false;
  }
  @Override
  public boolean contains(IExpression<INumber> elt) {
    boolean result = false;
    int i = 0;
    while(i<this.elts.size() && !result){
      result = this.elts.get(i).contains(elt);
      i++;
    }
    return result;
  }
  @Override
  public ISet<INumber> anySubSet(){
    UptoUnion result = new UptoUnion();
    for (IUpto elt:this.elts){
      if (random.nextBoolean()){
        result.add(((IUpto)elt.anySubSet()));
      }
    }
    return result;
  }
  /**
   * Retourne un &eacute;lement quelconque de la plage.
   * Dans cette implantation, On choisit un sous-ensemble
   * chaque sous ensemble la même probabilité d'&ecirc;tre choisi.
   * 
   */
  @Override
  public IExpression<INumber> anyElt() throws EmptySetException {
    if (this.elts.isEmpty()) throw new EmptySetException();
    // Each range is picked with equal probability whatever its size, so a value in a small range
    // is more likely than one in a large range.
    int index = random.nextInt(this.elts.size());
    return this.elts.get(index).anyElt();
  }
  /**
   * True only when every range is empty, and also true when there are no ranges.
   */
  public boolean isEmpty() {
    boolean result = true;
    int i = 0;
    while(i<this.elts.size() && result){
      result = this.elts.get(i).isEmpty();
      i++;
    }
    return result;
  }

  public boolean isConstant(){
    return true;
  }
  
  public boolean isFiniteSet(){
    return true;
  }
  
  public boolean isClosed(){
    return true;
  }

  public <V extends IDataVisitor> void accept(V visitor){
    visitor.visitUptoUnion(this);
  }

  public Iterator<IExpression<INumber>> iterator() {
    return new UptoUnionIterator();
  }

  public void change(){}

  public ArrayList<IUpto> getElts(){
    return this.elts;
  }
  @Override
  public Iterator<IExpression<INumber>> getAscendingIterator() {
    return new UptoUnionIterator();
  }

  @Override
  public Iterator<IExpression<INumber>> getRandomIterator() {
    assert false;
    return null;
  }
  @Override
  public Expression toExpression() {
    Collection<Expression> children = new ArrayList<Expression>();
    for (IUpto elt:this.elts) children.add(elt.toExpression());
    return this.ff.makeAssociativeExpression(Expression.BUNION, children,null);
  }
}
