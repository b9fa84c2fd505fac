/*
 * Base for constant predicates: isConstant is fixed to true. Adding or removing a listener does
 * nothing, so a listener never gets registered on a literal.
 */
package com.talvavio.predicateB.predicate.litteral;

import com.talvavio.predicateB.data.IDataListener;
import com.talvavio.predicateB.predicate.IPredicate;

public abstract class Litteral implements IPredicate
{

    @Override
    public boolean isConstant()
    {
        return true;
    }

    @Override
    public void addDataListener(IDataListener l)
    {
        // do nothing
    }

    @Override
    public void removeDataListener(IDataListener l)
    {
        // do nothing
    }

}
