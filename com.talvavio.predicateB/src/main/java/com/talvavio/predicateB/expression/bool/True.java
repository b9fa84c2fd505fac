/*
 * Defines TRUE as a singleton boolean constant, True.instance, whose value is always true and
 * which never notifies listeners. Comparisons and equality read the other operand's current value
 * through getMutableValue. Reading from an IPredicateBReader substitutes the singleton, while
 * writing stores no fields.
 */
package com.talvavio.predicateB.expression.bool;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IBool;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import org.gallavan.core.ast.Expression;

public class True implements IBool {

    private final static String TRUE = "TRUE";
    
    private static final long serialVersionUID = -8843121285392650606L;

    public final static True instance = new True();

    private True() {
    }

	public True(IPredicateBReader reader) throws java.io.IOException{
		// The reader is told to substitute True.instance for the object being read.
		reader.replaceByInstance(instance);
	}
    
	@Override
	public void writeFields(IPredicateBWriter writer) throws java.io.IOException {
	}
    

	public IBool getImmutableValue() {
        return this;
    }

    public IBool getMutableValue() {
        return this;
    }

    public boolean equalsB(IExpression<IBool> expr) {
        // Equal exactly when the other expression currently evaluates to true.
        return expr.getMutableValue().getValue();
    }

    public int compareTo(
            IExpression<IBool> o) {
        // TRUE sorts after FALSE: against a false operand the result is 1, against a true one 0.
        if (o.getMutableValue().getValue()) {
            return 0;
        } else {
            return 1;
        }
    }

    public boolean isConstant() {
        return true;
    }

    public boolean isFiniteSet() {
        return false;
    }

    public boolean isClosed() {
        return true;
    }

    /**
     * Listener calls are ignored because this value never changes.
     */
    public void addDataListener(IDataListener l) {
    }

    public void removeDataListener(IDataListener l) {
    }

    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitTrue(this);
    }
    
    public boolean getValue() {
        return true;
    }

    @Override
    public String toString() {
        return TRUE;
    }

    public Expression toExpression() {
        return AData.ff.makeAtomicExpression(Expression.TRUE, null);
    }

    public void toString(StringBuilder builder) {
        builder.append(TRUE);
    }
}
