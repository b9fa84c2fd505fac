/*
 * Manages exactly one variable. makeFree frees it, getFreeVariable returns its single name, and
 * isEmpty is always false. The determinee flag is fixed at construction and reported unchanged.
 * Serialization writes the variable and then the boolean, and the reading constructor takes them
 * in that order.
 */
package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

public class FreeIdentifierManager implements IFreeIdentifierManager {

    private static final long serialVersionUID = 2354125741296092278L;
    private final IVariable<?> variable;
    private final boolean determinee;

    public FreeIdentifierManager(IVariable<?> variable, boolean determinee) {
        // variable must be non-null because makeFree and getFreeVariable dereference it.
        assert variable != null;
        this.variable = variable;
        this.determinee = determinee;
    }

    public FreeIdentifierManager(IPredicateBReader input) throws IOException, ClassNotFoundException {
        super();
        variable = (IVariable<?>) input.readObject();
        determinee = input.readBoolean();
    }

    @Override
    public void writeFields(IPredicateBWriter output) throws IOException {
        output.writeObject(variable);
        output.writeBoolean(determinee);

    }

    @Override
    public void makeFree() {
        variable.makeFree();

    }

    @Override
    public boolean isDeterminee() {
        return determinee;
    }

    @Override
    public boolean isEmpty() {
        // gere toujours exactement une variable
        return false;
    }

    @Override
    public String[] getFreeVariable() {
        // A new one-element array is built on each call, so callers may change it freely.
        return new String[]{variable.getName()};
    }

}
