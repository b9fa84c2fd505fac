/*
 * Collects the outcome of building a formula: on success the built data object, otherwise
 * visitable error records for AST problems, type-check problems, predicate builder errors, an
 * unknown model name or an unknown identifier. Each add or set method wraps its input in one error
 * class and appends it to the inherited error list, so isSuccess turns false after any of them.
 */
package org.dranolix.core.result.buildFormula;

import com.talvavio.predicateB.builder.PredicateBuilderError;
import com.talvavio.predicateB.data.IData;

import java.util.List;
import java.util.Vector;

import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.result.commun.AResult;
import org.dranolix.core.result.commun.UnknownModel;
import org.dranolix.core.result.errors.AnimASTProblem;
import org.dranolix.core.result.errors.BuilderError;
import org.dranolix.core.result.errors.TypeCheckError;
import org.dranolix.core.result.errors.UnknownIdentiferError;
import org.gallavan.core.ast.ASTProblem;
import org.gallavan.core.ast.FreeIdentifier;

public class BuildFormulaResult<E extends IData, V extends IBuildFormulaResultVisitor> extends AResult<V> {

	/**
	 * Null until setResult is called, and set apart from the error list, so a non-null value does
	 * not by itself mean the build succeeded.
	 */
	private E data;

	public void addASTProblem(IOrigin origin, List<ASTProblem> problems) {
		addError(new AnimASTProblem<V>(origin, problems));
	}

	/**
	 * Adds an error whatever the list's size, so even an empty problem list makes isSuccess false.
	 */
	public void addTypecheckResult(IOrigin origin, List<ASTProblem> problems) {
		addError(new TypeCheckError<V>(origin, problems));
	}

	public void addBuilderError(IOrigin origin, Vector<PredicateBuilderError> errors) {
		addError(new BuilderError<V>(errors, origin));
	}

	public void setResult(E data) {
		this.data = data;
	}

	public E getData() {
		return this.data;
	}

	public void setInvalidParameter(String cmpName) {
		addError(new UnknownModel<V>(cmpName));
	}

	public void addUnknownIdentifer(FreeIdentifier ident) {
		addError(new UnknownIdentiferError<V>(ident));

	}
}
