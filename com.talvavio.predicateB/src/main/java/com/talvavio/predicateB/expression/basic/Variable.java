/*
 * Named variable with an optional value. It tracks whether it is free (unbound) and whether it is
 * locked against setValue. A free variable binds on first use: equalsB stores the other
 * expression's immutable value, marks the variable bound, and reports a match. setValue and
 * binding notify listeners through fireChange, while makeFree clears the value silently. Reading
 * an unset value throws WellDefinedError, or InterruptError from getMutableValue.
 */
package com.talvavio.predicateB.expression.basic;

import com.talvavio.predicateB.data.AData;
import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.error.InterruptError;
import com.talvavio.predicateB.error.WellDefinedError;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

import org.gallavan.core.ast.Expression;

public class Variable<E extends IExpression<E>> extends AData implements IVariable<E> {
    /**
     * Set by lock and cleared only by unlock. While true, setValue does nothing.
     */
    private boolean locked = false;

    private final String name;

    /**
     * Null until bound; protected so that subclasses can read it.
     */
    protected IExpression<E> value;

    /**
     * Starts true. setValue and a free equalsB clear it, and makeFree sets it again.
     */
    private boolean free = true;
    
    /**
     * AST node that toExpression returns when present; null from the reader and single-argument
     * constructors.
     */
    private final Expression identifier;

    public Variable(final String n, final Expression identifier) {
        this.name = n;
        this.identifier = identifier;
    }

	/**
	 * Only the name and lock flag come from the stream. No value is restored, so the variable
	 * starts free.
	 */
	public Variable(IPredicateBReader reader) throws IOException {
		this.name = reader.readUTF();
		this.locked = reader.readBoolean();
		this.free = true;
		this.identifier = null;
	}
    
    public Variable(final String name) {
    		this(name, null);
    }

	@Override
	public void writeFields(IPredicateBWriter writer) throws IOException {
		writer.writeUTF(name);
		writer.writeBoolean(locked);
	}

    @Override
    public void setValue(final IExpression<E> val) {
        assert val != null;
        if (!isLocked()) {
            this.value = val;
            this.free = false;
            fireChange();
        }
    }

    @Override
    public E getImmutableValue() {
        // An unset value is reported as a WellDefinedError rather than returned as null.
        if (this.value == null) {
            throw new WellDefinedError("Could not find a value for the variable " + name);
        }
        return this.value.getImmutableValue();
    }

    @Override
    public IExpression<E> getValue() {
        if (this.value == null) {
            throw new WellDefinedError("Could not find a value for the variable " + name);
        }
        return this.value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // Unbound, it prints its name; bound, it prints its value.
        if (this.value == null) {
            return this.name;
        }
        return this.value.toString();
    }

    @Override
    public int compareTo(final IExpression<E> o) {
        int result;
        // While free, o becomes the value and the result is 0, so a free variable orders equal to
        // any expression.
        if (this.free == true) {
            this.value = o;
            result = 0;
        } else {
            result = value.compareTo(o);
        }
        return result;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public E getMutableValue() {
        if (this.value == null) {
            throw new InterruptError("The variable " + name + " is not initialized");
        }
        return this.value.getMutableValue();
    }

    @Override
    public boolean isFiniteSet() {
        // An unbound variable answers true.
        if (this.value != null) {
            return this.value.isFiniteSet();
        }
        return true;
    }

    @Override
    public <V extends IDataVisitor> void accept(V visitor) {
        visitor.visitVariable(this);
    }

    @Override
    public void makeFree() {
        // Unlike setValue, this notifies no listeners.
        this.value = null;
        this.free = true;
    }

    @Override
    public boolean isClosed() {
        // Closed means bound, the inverse of free.
        return !free;
    }

    @Override
    public boolean isFree() {
        return this.free;
    }

    @Override
    public boolean equalsB(final IExpression<E> expr) {
        boolean result;
        // A free variable binds to expr's immutable value, marks itself bound, notifies listeners
        // and reports a match.
        if (this.free) {
            assert value == null;
            this.value = expr.getImmutableValue();
            this.free = false;
            result = true;
            fireChange();
        } else {
            assert value != null : "The variable " + name + " is not initialized";
            // Identity with expr short-circuits before the comparison is passed to the bound
            // value.
            if (this == expr) {
                result = true;
            } else {
                result = value.equalsB(expr);
            }
        }
        return result;
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void lock(final IExpression<E> expr) {
        assert expr != null;
        // setValue runs before the flag is set, so a first lock assigns expr. If the variable is
        // already locked, setValue is skipped and the old value stays.
        setValue(expr);
        this.locked = true;
    }

    @Override
    public void unlock() {
        this.locked = false;
    }

    @Override
    public Expression toExpression() {
        	// Uses the supplied AST node if there is one; otherwise it builds a free identifier
        	// from the name.
        	if (this.identifier != null) {
        		return this.identifier;
        	} else {
        		return ff.makeFreeIdentifier(this.name, null);
        	}
    }
}
