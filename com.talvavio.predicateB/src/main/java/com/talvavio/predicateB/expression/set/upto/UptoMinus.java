/*
 * Computes the integer set difference of two ranges as a union of at most two ranges: the part of
 * the left range below the right one and the part above it. The operands go to the binary set base
 * class, and the fields keep them typed as ranges so createSet can read their numeric bounds.
 */
package com.talvavio.predicateB.expression.set.upto;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.number.DefaultNumber;
import com.talvavio.predicateB.expression.set.abstractSet.ABinarySet;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;
import java.math.BigInteger;

import org.gallavan.core.ast.Expression;

public class UptoMinus extends ABinarySet<INumber,INumber,INumber>{
  
  private final IUpto left;
  private final IUpto right;
  
  public UptoMinus(final IUpto left,final IUpto right){
    super(left,right);
    this.left = left;
    this.right = right;
  }
  
  @SuppressWarnings("unchecked")
  public UptoMinus(final IPredicateBReader reader)throws IOException, ClassNotFoundException{
    super(reader);
    this.left = (IUpto)super.left;
    this.right = (IUpto)super.right;
  }
  
  @Override
  protected ISet<INumber> createSet(){
    BigInteger a = this.left.getMinValue();
    BigInteger b = this.left.getMaxValue();
    BigInteger c = this.right.getMinValue();
    BigInteger d = this.right.getMaxValue();
    UptoUnion result = new UptoUnion();
    // For left 1..10 and right 4..6 this adds 1..3 and 7..10; for right 20..30 the second range is
    // 31..10, which add discards as empty.
    result.add(new Upto(new DefaultNumber(a),new DefaultNumber(b.min(c.subtract(BigInteger.ONE)))));
    result.add(new Upto(new DefaultNumber(a.max(d.add(BigInteger.ONE))),new DefaultNumber(b)));
    return result;
  }

  @Override
  protected int getTag(){
    return Expression.SETMINUS;
  }
  
  @Override
  public <V extends IDataVisitor> void accept(V visitor){
    assert false;
  }

}
