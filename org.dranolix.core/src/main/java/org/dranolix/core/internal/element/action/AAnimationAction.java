/*
 * Abstract base for animation actions: it holds the table of primed variables an action assigns,
 * and the origin the action came from. Subclasses fill primVariables, and setFixedValue locks
 * those variables to values the caller supplies before the action runs. The reader constructor
 * restores only the variable table, which is what writeFields writes, so the two must stay in
 * step.
 */
package org.dranolix.core.internal.element.action;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.Collection;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.builder.VarTable;

public abstract class AAnimationAction implements IAnimationAction {

	private final transient IOrigin origin;

	protected final VarTable primVariables;

	public AAnimationAction(final IOrigin action) {
		this.origin = action;
		this.primVariables = new VarTable();
	}

	public IOrigin getOrigine() {
		return this.origin;
	}

	@Override
	public VarTable getPrimVariables() {
		return this.primVariables;
	}

	/**
	 * Every variable is unlocked first, so a lock from an earlier call never carries over; only
	 * names present in fixedValue are locked again, to that value.
	 */
	protected void setFixedValue(final IComponentDeltaState fixedValue) {
		for (final IVariable<?> v : this.primVariables) {
			v.unlock();

			if (fixedValue.contains(v.getName())) {
				final IExpression e = fixedValue.getValue(v.getName());
				v.lock(e);
			}
		}
	}

	public AAnimationAction(final IPredicateBReader reader)
			throws IOException, ClassNotFoundException {
		this.primVariables = (VarTable) reader.readObject();
		// The origin is not written by writeFields, so for a restored action getOrigine returns
		// null.
		this.origin = null;
	}

	public void writeFields(final IPredicateBWriter writer) throws IOException {
		writer.writeObject(this.primVariables);
	}

	@Override
	public Collection<? extends String> getUnindeterministicVariable() {
		// By default every primed variable counts as nondeterministic.
		return this.primVariables.getKeys();
	}

}
