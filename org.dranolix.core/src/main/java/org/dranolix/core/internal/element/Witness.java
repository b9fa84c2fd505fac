/*
 * A named variable whose value a solver provider picks when an event fires; setSolver must be
 * called before solve. solve advances a random iterator once, then adds the variable's current
 * value to the delta under the witness name. Any throwable is recorded on the result instead of
 * being thrown, and in that case nothing is added.
 */
package org.dranolix.core.internal.element;

import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.iterator.IAffectationIteratorProvider;
import com.talvavio.predicateB.serialization.IPredicateBReader;

import java.io.IOException;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.execution.EventDeltasResult;
import org.dranolix.core.result.execution.IEventDeltaResultVisitor;
import org.gallavan.core.ast.Expression;

public class Witness<E extends IExpression<E>> extends Variable<E>{

	private IAffectationIteratorProvider<?> solver;
	private final IOrigin origin;

	public Witness(String name, IOrigin origin, Expression ident)  {
		super(name, ident);
		this.origin = origin;
	}

	public Witness(IPredicateBReader reader) throws IOException {
		super(reader);
		this.origin = null;
	}

	public void setSolver(IAffectationIteratorProvider<?> solver) {
		this.solver=solver;
	}

	public <F extends IEventDeltaResultVisitor> void solve(EventDeltasResult<F> res, DeltaState result) {
		try{
			solver.getRandomIterator().setNext();
			result.add(this.getName(), this.getValue());
		}catch (Throwable t){
			res.addThrowable(t);
		}
	}

	public IOrigin getOrigin() {
		return this.origin;
	}

}
