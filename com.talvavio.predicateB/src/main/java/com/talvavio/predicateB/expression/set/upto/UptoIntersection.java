/*
 * Represents the intersection of two integer ranges as a single range whose bounds are recomputed
 * from the operands on each query. The lower bound is the larger of the two lower bounds and the
 * upper bound is the smaller of the two upper bounds, so disjoint operands give a lower bound
 * above the upper bound. When either operand is not constant, this object listens to it and passes
 * its changes on through change. The reader constructor reads left then right, the same order
 * writeFields writes them.
 */
package com.talvavio.predicateB.expression.set.upto;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.set.abstractSet.AUpto;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.math.BigInteger;

import org.gallavan.core.ast.Expression;

/**
 * <p>
 * La classe <code>UptoIntersection</code> permet de cr&eacute;er 
 * le code B correspond &agrave; l'intersection de deux plages d'entier.
 * </p>
 * 
 */
public class UptoIntersection extends AUpto{
  
  /**
   * L'expression correspond à l'opérande de gauche.
   */
  private final IUpto left;
  /**
   * L'expression correspond à l'opérande de droite.
   */
  private final IUpto right;
  
  
  /**
   * Only operands that are not constant are subscribed to, so only a varying operand can trigger
   * change.
   */
  public void init(){
    if (!this.left.isConstant()){
      this.left.addDataListener(this);
    }
    if (!this.right.isConstant()){
      this.right.addDataListener(this);
    }
  }
  
  public UptoIntersection(final IUpto left,final IUpto right){
    this.left = left;
    this.right = right;
    this.init();
  }
  /**
   * constructeur du miroir 
   * 
   * @param reader
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public UptoIntersection(final IPredicateBReader reader) throws IOException, ClassNotFoundException{
    this.left = (IUpto)reader.readObject();
    this.right = (IUpto)reader.readObject();
    this.init();
  }

  public void writeFields(final IPredicateBWriter writer)throws IOException{
    writer.writeObject(this.left);
    writer.writeObject(this.right);
  }
  /**
   * For 1..10 and 5..20 this gives 5, and getMaxValue gives 10; for 1..3 and 5..8 it gives 5
   * against an upper bound of 3.
   */
  public BigInteger getMinValue(){
    return this.left.getMinValue().max(this.right.getMinValue());
  }
  
  public BigInteger getMaxValue(){
    return this.left.getMaxValue().min(this.right.getMaxValue());
  } 
  public boolean isConstant(){
    if (this.left.isConstant() && this.right.isConstant()) return true;else return false;
  }

  
  public boolean isClosed(){
    if (this.left.isClosed() && this.right.isClosed()) return true;else return false;
  }
  
  public <V extends IDataVisitor> void accept(V visitor){
    visitor.visitUptoIntersection(this);
  }

  public IUpto getLeft(){
    return this.left;
  }

  public IUpto getRight(){
    return this.right;
  }

  public void change(){
    this.fireChange();
  }
  @Override
  public Expression toExpression() {
    return this.ff.makeAssociativeExpression(Expression.BINTER, new Expression[]{this.left.toExpression(),this.right.toExpression()}, null);
  }
}
