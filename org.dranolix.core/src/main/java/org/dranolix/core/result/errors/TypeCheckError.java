/*
 * Error record pairing an origin with the type-check problems found there;
 * BuildFormulaResult.addTypecheckResult creates it and accept routes it to visitTypeCheckError.
 */
package org.dranolix.core.result.errors;

import java.util.List;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.IVisitable;
import org.gallavan.core.ast.ASTProblem;

public class TypeCheckError<VV extends ITypeCheckErrorVisitor> implements IVisitable<VV> {

	private final IOrigin origin;
	private final List<ASTProblem> problems;

	public TypeCheckError(IOrigin origin, List<ASTProblem> problems) {
		this.origin = origin;
		// The list is stored by reference, so later edits by the caller show through getProblems.
		this.problems = problems;
	}

	public IOrigin getOrigin() {
		return origin;
	}

	public List<ASTProblem> getProblems() {
		return problems;
	}

	@Override
	public <W extends VV> void accept(W v) {
		v.visitTypeCheckError(this);
	}

}
