/*
 * Wraps a predicate as a boolean expression whose value is whether the predicate holds, evaluated
 * afresh on each getValue call rather than cached. getImmutableValue freezes the current outcome
 * into the True or False singleton, while constancy follows the predicate. Serialization writes
 * and reads just the predicate object.
 */
package com.talvavio.predicateB.expression.bool;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IBool;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.predicate.IPredicate;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import org.gallavan.core.ast.Expression;

public class Pbool extends AData implements IBool {

    private final IPredicate predicate;

    public Pbool(IPredicate predicate) {
        super();
        // Checked only when the JVM runs with assertions enabled.
        assert (predicate != null);
        this.predicate = predicate;
    }
    
	public Pbool(IPredicateBReader reader) throws java.io.IOException, ClassNotFoundException {
		predicate = (IPredicate) reader.readObject();
	}
	
	@Override
	public void writeFields(IPredicateBWriter writer) throws java.io.IOException {
		writer.writeObject(predicate);
	}

    public boolean getValue() {
        return predicate.isHold();
    }

    public IBool getImmutableValue() {
        // Snapshot of the current outcome: TRUE if the predicate holds now, otherwise FALSE,
        // unaffected by later changes.
        if (getValue()) {
            return True.instance;
        }
        return False.instance;

    }

    public IBool getMutableValue() {
        return this;
    }

    public boolean equalsB(IExpression<IBool> expr) {
        // Both sides are evaluated now, so two Pbools over different predicates are equal whenever
        // both hold or both fail.
        if (expr.getMutableValue().getValue() == getValue()) {
            return true;
        } else {
            return false;
        }
    }

    public int compareTo(
            IExpression<IBool> o) {
        assert (false);
        return 0;
    }

    public boolean isConstant() {
        return predicate.
		isConstant();
    }

    public boolean isFiniteSet() {
        return false;
    }

    public boolean isClosed() {
        return true;
    }

    public IPredicate getPred() {
        return predicate;
    }

    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitBool(this);
    }

    public Expression toExpression() {
        // Converts the predicate to its formula form and wraps it in a bool expression.
        return ff.makeBoolExpression(predicate.toPredicate(), null);
    }
}
