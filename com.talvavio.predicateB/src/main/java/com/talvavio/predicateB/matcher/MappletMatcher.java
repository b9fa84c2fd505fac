/*
 * Matches a mapplet by delegating its left part to one sub-matcher and its right part to another.
 * Because the sub-matchers may themselves be mapplet matchers, nested pairs are matched
 * recursively. It counts as locked or closed only when both sides are, and getMatchedValue builds
 * a new Mapplet from the two sides' matched values.
 */
package com.talvavio.predicateB.matcher;

import com.talvavio.predicateB.data.IDataVisitor;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.IMapplet;
import com.talvavio.predicateB.expression.basic.Mapplet;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;

public class MappletMatcher<E extends IExpression<E>,  F extends IExpression<F>> implements IMatcher<IMapplet<E, F>> {
	
	private static final long serialVersionUID = 6825384021416756115L;
	private final IMatcher<E> left;		
	private final IMatcher<F> right;
	
	public MappletMatcher(IMatcher<E> left,IMatcher<F> right) {
		assert left != null && right != null;
		this.left = left;
		this.right = right;
	}
	
    /**
     * Reads left then right, the same order writeFields writes them.
     */
    public MappletMatcher(IPredicateBReader reader) throws IOException, ClassNotFoundException {
       this.left = (IMatcher<E>) reader.readObject();
       this.right = (IMatcher<F>) reader.readObject();
    }
	
    public void writeFields(IPredicateBWriter writer) throws IOException {
       writer.writeObject(left);
       writer.writeObject(right);
    }
    
	/**
	 * Left is matched first and right is tried only if left succeeds. A failure does not undo
	 * bindings already made, so if left binds x to 1 and right then fails, x stays bound.
	 */
	public boolean match(IExpression<IMapplet<E, F>> value) {
		if (left.match(value.getMutableValue().getLeft()) 
				&& right.match(value.getMutableValue().getRight()) ) {
			return true;
		}
		else {
			return false;
		}
		
    }

	public String toString() {
		return left + " ↦ " + right;
	}

	public IExpression<IMapplet<E, F>> getMatchedValue() {
		return new Mapplet<E, F>(left.getMatchedValue(), right.getMatchedValue());
	}

	public IMatcher<F> getRight() {
		return right;
	}

	public IMatcher<E> getLeft() {
		return left;
	}

	public void accept(IDataVisitor visitor) {
		visitor.visitMappletMatcher(this);
		
	}

	/**
	 * For x ↦ y with only x bound this is false, so the iterator provider enumerates the set
	 * instead of testing membership.
	 */
	public boolean islocked() {
		if (right.islocked() && left.islocked()) {
			return true;
		}
		return false;
	}

	public boolean isClosed() {
		if (right.isClosed() && left.isClosed()) {
			return true;
		}
		return false;
	}
}
