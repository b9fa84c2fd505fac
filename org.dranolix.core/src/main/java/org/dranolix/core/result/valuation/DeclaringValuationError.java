/*
 * Error raised while declaring a valuation, recording the set name, a reason, the origin and a
 * list of AST problems; ValuationResult.addDeclaringExpressionError creates it, and accept
 * dispatches to visitDeclaringValuationError.
 */
package org.dranolix.core.result.valuation;

import java.util.List;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.IVisitable;
import org.gallavan.core.ast.ASTProblem;

public class DeclaringValuationError<VV extends IValuationExecutionReasonVisitor>
		implements IVisitable<VV> {

	private final String setName;
	private final String reason;
	private final IOrigin origin;
	/**
	 * Stored as passed, so a null list, or a list changed later by the caller, is what getList
	 * returns.
	 */
	private final List<ASTProblem> list;

	public DeclaringValuationError(final String setName, final String reason,
			final IOrigin origin, final List<ASTProblem> list) {
		this.setName = setName;
		this.reason = reason;
		this.origin = origin;
		this.list = list;
	}

	@Override
	public <W extends VV> void accept(final W v) {
		v.visitDeclaringValuationError(this);
	}

	public String getSetName() {
		return setName;
	}

	public String getReason() {
		return reason;
	}

	public IOrigin getOrigin() {
		return origin;
	}

	public List<ASTProblem> getList() {
		return list;
	}
}
