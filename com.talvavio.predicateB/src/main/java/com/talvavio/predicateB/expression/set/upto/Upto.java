package com.talvavio.predicateB.expression.set.upto;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.set.abstractSet.AUpto;
import com.talvavio.predicateB.expression.set.abstractSet.IUpto;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.math.BigInteger;

import org.gallavan.core.ast.Expression;

/**
 * <p>
 * La classe <code>Upto</code> permet de cr&eacute;er 
 * le code B correspond &agrave; une plage d'entier.
 * </p>
 * 
 */
public class Upto extends AUpto implements IUpto{
  
  /**
   * L'expression correspond &agrave; la borne inf&eacute;rieure
   * de la plage.
   */
  private final IExpression<INumber> min;
  /**
   * L'expression correspond &agrave; la borne sup&eacute;rieure
   * de la plage.
   */
  private final IExpression<INumber> max;
	
  /**
   * Enregistre l'objet qui for&eacute;ment cr&eacute;&eacute;. Les expression 
   * peuvent &ecirc;tre non constantes. On utilise donc le pattern observer.
   */
  private void init(){
    if (!min.isConstant()){
      min.addDataListener(this);
    }
    if (!max.isConstant()){
      max.addDataListener(this);
    }
  }
  /**
   * 
   * @param min expression representant la borne inf&eacute;rieure de la plage.
   * @param max expression representant la borne sup&eacute;rieure de la plage.
   */
  public Upto(final IExpression<INumber> min,final IExpression<INumber> max){
    assert min != null && max != null;
    this.max = max;
    this.min = min;
    this.init();
  }
  /**
   * constructeur du miroir 
   * 
   * @param reader
   * @throws IOException
   * @throws ClassNotFoundException
   */
  @SuppressWarnings("unchecked")
  public Upto(final IPredicateBReader reader) throws IOException, ClassNotFoundException{
    this.min = (IExpression<INumber>)reader.readObject();
    this.max = (IExpression<INumber>)reader.readObject();
    this.init();
  }

  public void writeFields(final IPredicateBWriter writer)throws IOException{
    writer.writeObject(this.min);
    writer.writeObject(this.max);
  }
  
  public boolean isConstant(){
    if (this.min.isConstant() && this.max.isConstant()) return true;else return false;
  }

  public BigInteger getMinValue(){
    return this.min.getMutableValue().getValue().numerator();
  }
  
  public BigInteger getMaxValue(){
    return this.max.getMutableValue().getValue().numerator();
  }
  
  public boolean isClosed(){
    if (this.min.isClosed() && this.max.isClosed()) return true;else return false;
  }
  
  public <V extends IDataVisitor> void accept(V visitor){
    visitor.visitUpto(this);
  }

  public IExpression<INumber> getMax(){
    return this.max;
  }

  public IExpression<INumber> getMin(){
    return this.min;
  }

  public void change(){
    this.fireChange();
  }
  @Override
  public Expression toExpression() {
    return this.ff.makeBinaryExpression(Expression.UPTO, this.min.toExpression(), this.max.toExpression(), null); 
  }
}
