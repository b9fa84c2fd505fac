/*
 * Defines FALSE as a singleton boolean constant, False.instance, whose value is always false and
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

public class False implements IBool {

    private final static String FALSE = "FALSE";
    
    private static final long serialVersionUID = -2371668766288790889L;

    public final static False instance = new False();

    private False() {
    }

    public False(IPredicateBReader reader) throws java.io.IOException{		
		// The reader is told to substitute False.instance for the object being read.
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
        // Equal exactly when the other expression currently evaluates to false, whether it is a
        // constant or a Pbool.
        return !(expr.getMutableValue().getValue());
    }

    public int compareTo(
            IExpression<IBool> o) {
        // FALSE sorts before TRUE: against a true operand the result is -1, against a false one 0.
        if (o.getMutableValue().getValue()) {
            return -1;
        } else {
            return 0;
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
        visitor.visitFalse(this);
    }

    public boolean getValue() {
        return false;
    }

    @Override
    public String toString() {
        return FALSE;
    }

    public Expression toExpression() {
        return AData.ff.makeAtomicExpression(Expression.FALSE, null);
    }

    public void toString(StringBuilder builder) {
        builder.append(FALSE);
    }
}
