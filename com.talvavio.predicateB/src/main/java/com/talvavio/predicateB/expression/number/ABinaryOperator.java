/*
 * Base for arithmetic nodes with two numeric operands; it computes its value lazily and caches it
 * until an operand reports a change. Construction, whether direct or from a reader, registers the
 * node as a listener on each non-constant operand; change then drops the cached value and passes
 * the notification on. Subclasses supply the arithmetic through createValue and the formula tag
 * through getTag, which toExpression uses to rebuild a binary expression.
 */
package com.talvavio.predicateB.expression.number;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;
import com.talvavio.predicateB.utils.Rational;

import org.gallavan.core.ast.Expression;

public abstract class ABinaryOperator extends ANumber implements INumber, IDataListener {

    private final IExpression<INumber> left;
    private final IExpression<INumber> right;
    /**
     * Both fields are transient and recomputed rather than serialized: constant by init, value on
     * the next getValue.
     */
    private transient boolean constant;
    private transient Rational value;
    
    private void init() {
        constant = left.isConstant() && right.isConstant();
        // Constant operands are not observed, since they never fire changes.
        if (!left.isConstant()) {
            left.addDataListener(this);
        }
        if (!right.isConstant()) {
            right.addDataListener(this);
        }
    }
    
    
	public ABinaryOperator(IPredicateBReader reader)
			throws java.io.IOException, ClassNotFoundException {
		left = (IExpression<INumber>) reader.readObject();
		right = (IExpression<INumber>) reader.readObject();
		// Needed after reading because the transient state and the listener links are not restored
		// by the reader.
		init();
	}


	@Override
	public void writeFields(IPredicateBWriter writer) throws java.io.IOException {
		writer.writeObject(left);
		writer.writeObject(right);
	}    

  

    public ABinaryOperator(IExpression<INumber> l, IExpression<INumber> r) {
        super();
        left = l;
        right = r;
        init();
    }

    abstract protected Rational createValue();

    public INumber getImmutableValue() {
        return new DefaultNumber(getValue());
    }

    public INumber getMutableValue() {
        return this;
    }

    public boolean isConstant() {
        return constant;
    }

    public void change() {
        // Only a cached value triggers a notification, so several operand changes before the next
        // getValue propagate once.
        if (value != null) {
            value = null;
            fireChange();
        }
    }

    public boolean isFiniteSet() {
        return false;
    }

    public boolean isClosed() {
        if (left.isClosed() && right.isClosed()) {
            return true;
        } else {
            return false;
        }
    }

    public final IExpression<INumber> getLeft() {
        return this.left;
    }

    public final IExpression<INumber> getRight() {
        return this.right;
    }

    public Rational getValue() {
        if (value == null) {
            value = createValue();
        }
        return value;
    }

    public Expression toExpression() {
        return ff.makeBinaryExpression(getTag(), left.toExpression(), right.toExpression(), null);
    }

    protected abstract int getTag();
}
