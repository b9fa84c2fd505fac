/*
 * Error record naming a key and holding the formula build result computed for it. It implements
 * IVisitable raw, so besides the typed accept it overrides the erased accept(Object).
 */
package org.dranolix.core.result.errors;

import com.talvavio.predicateB.expression.base.IExpression;

import org.dranolix.core.result.buildFormula.BuildFormulaResult;
import org.dranolix.core.result.buildFormula.IBuildFormulaResultVisitor;
import org.dranolix.core.result.commun.IVisitable;

public class ValuationError<V extends IValuationErrorVisitor,W extends IBuildFormulaResultVisitor> implements IVisitable{
	private final String name;
	private final BuildFormulaResult<IExpression<?>,W> buildResult;
	
	/**
	 * The key is stored as the record's name.
	 */
	public ValuationError(String key, BuildFormulaResult<IExpression<?>, W> buildR) {
		this.name=key;
		this.buildResult=buildR;
	}

	public <WW extends V> void accept(WW v) {
		v.visitValuationError(this);
	}

	public String getName() {
		return name;
	}

	public BuildFormulaResult<IExpression<?>, W> getBuildResult() {
		return buildResult;
	}

	// Raw IVisitable entry point, forwarded to the typed visit
	@SuppressWarnings("unchecked")
	@Override
	public void accept(Object o) {
		// Overload resolution picks the typed accept as more specific, so this does not recurse;
		// the unchecked cast erases to IValuationErrorVisitor, so any other argument type throws
		// ClassCastException here.
		accept((V) o);
	}
}
