/*
 * Combines several managers into one. makeFree frees each in array order, isDeterminee is the
 * conjunction of the parts, and getFreeVariable concatenates names in manager order. isEmpty is
 * true only when the array has no managers. It serializes as a count followed by each manager, and
 * the reading constructor rebuilds an array of that size.
 */
package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.ArrayList;

public class MultiFreeIdentManager implements IFreeIdentifierManager {

    private static final long serialVersionUID = 6355718874382666763L;
    private final IFreeIdentifierManager[] managers;

    /**
     * The array is stored as given, not copied. Its elements must be non-null, since every method
     * dereferences them.
     */
    public MultiFreeIdentManager(IFreeIdentifierManager[] managers) {
        this.managers = managers;
    }

    public MultiFreeIdentManager(IPredicateBReader input) throws IOException, ClassNotFoundException {
        super();
        final int count = input.readInt();
        this.managers = new IFreeIdentifierManager[count];
        for (int i = 0; i < count; i++) {
            this.managers[i] = (IFreeIdentifierManager) input.readObject();
        }
    }

    @Override
    public void writeFields(IPredicateBWriter output) throws IOException {
        output.writeInt(this.managers.length);
        for (int i = 0; i < this.managers.length; i++) {
            output.writeObject(this.managers[i]);
        }

    }

    @Override
    public void makeFree() {
        for (final IFreeIdentifierManager manager : managers) {
            manager.makeFree();
        }
    }

    @Override
    public boolean isDeterminee() {
        boolean result = true;
        // The loop stops at the first false. Example: with [true, false, true], it exits after
        // index 1 without asking the third. With zero managers result stays true.
        for (int i = 0; i < this.managers.length && result; i++) {
            result &= this.managers[i].isDeterminee();
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Only the count matters, so an array holding only empty sub-managers still counts as
        // non-empty.
        if (this.managers.length == 0) {
            return true;
        }
        return false;
    }

    @Override
    public String[] getFreeVariable() {
        // Example: managers for x and for [y, z] give [x, y, z]. Duplicate names are kept.
        final ArrayList<String> result = new ArrayList<String>();
        for (IFreeIdentifierManager manager : managers) {
            for (String name : manager.getFreeVariable()) {
                result.add(name);
            }
        }
        return result.toArray(new String[result.size()]);
    }

}
