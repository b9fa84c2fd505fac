/*
 * Error record holding the predicate builder's error vector and its origin. BuildFormulaResult and
 * BuilderResult create it; BuilderResult files it as an error, or as a warning for invariants.
 */
package org.dranolix.core.result.errors;

import com.talvavio.predicateB.builder.PredicateBuilderError;

import java.util.Vector;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.IVisitable;

public class BuilderError<VV extends IPredicateBuilderErrorVisitor> implements IVisitable<VV> {
	private final Vector<PredicateBuilderError> errors;

	public BuilderError(Vector<PredicateBuilderError> errors, IOrigin origin) {
		// The vector is kept by reference, not copied.
		this.errors = errors;
		this.origin = origin;
	}

	private final IOrigin origin;

	public Vector<PredicateBuilderError> getErrors() {
		return errors;
	}

	@Override
	public <W extends VV> void accept(W v) {
		v.visitBuilderError(this);

	}

	public IOrigin getOrigin() {
		return origin;
	}

}
