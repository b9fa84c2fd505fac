/*
 * Outcome of building an animation from an event: holds the animation, a creation flag fixed at
 * construction, and error records for exceptions, undeterminable variables or witnesses and
 * predicate builder failures. Invariant builder failures go to the warnings list instead, so they
 * never make isSuccess false.
 */
package org.dranolix.core.result.commun;

import com.talvavio.predicateB.builder.PredicateBuilderError;

import java.util.Vector;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.errors.BuilderError;

public class BuilderResult<E extends Throwable, V extends IBuilderResultVisitor> extends EventResult<V> {

	private IAnimation animation;
	private final boolean created;

	/**
	 * The Boolean argument is unboxed into the final field, so passing null throws
	 * NullPointerException.
	 */
	public BuilderResult(Boolean created) {
		this.created = created;
	}

	public void setAnimation(IAnimation animation) {
		this.animation = animation;
	}

	public void accept(V v) {

	}
	
	public void addException(Throwable e) {
		addError(new ExceptionError<V>(e));
	}

	public void cantDetermineAnyVariable(IOrigin origine) {
		addError(new CanDetermineAnyVariable<V>(origine));
	}

	public void canDetermineWitness(IOrigin origine) {
		addError(new CanDetermineWitness<V>(origine));
	}

	/**
	 * Null until setAnimation is called.
	 */
	public IAnimation getAnimation() {
		return animation;
	}

	public void addPredicateBuilderError(Vector<PredicateBuilderError> err, IOrigin o) {
		addError(new BuilderError<V>(err, o));
	}

	public void addInvariantBuilderError(Vector<PredicateBuilderError> err, IOrigin origin) {
		addWarning(new BuilderError<V>(err, origin));
	}

	public boolean isCreated() {
		return created;
	}

}
