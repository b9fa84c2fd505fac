/*
 * Error record pairing an origin with the AST problems found there;
 * BuildFormulaResult.addASTProblem creates it and accept routes it to visitASTPRoblem.
 */
package org.dranolix.core.result.errors;

import java.util.List;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.IASTProblemVisitor;
import org.dranolix.core.result.commun.IVisitable;
import org.gallavan.core.ast.ASTProblem;

public class AnimASTProblem<VV extends IASTProblemVisitor> implements IVisitable<VV> {

	private final IOrigin origine;
	private final List<ASTProblem> problems;

	public AnimASTProblem(IOrigin origine, List<ASTProblem> problems) {
		this.origine = origine;
		// Stores the caller's list reference, so later changes to that list show through
		// getProblems.
		this.problems = problems;
	}

	@Override
	public <W extends VV> void accept(W v) {
		v.visitASTPRoblem(this);
	}

	public IOrigin getOrigine() {
		return origine;
	}

	public List<ASTProblem> getProblems() {
		return problems;
	}
}
