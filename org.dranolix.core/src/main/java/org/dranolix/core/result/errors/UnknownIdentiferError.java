/*
 * Error record holding the free identifier passed to BuildFormulaResult.addUnknownIdentifer;
 * accept hands it to visitUnknownIdentiferError.
 */
package org.dranolix.core.result.errors;

import org.dranolix.core.result.commun.IVisitable;
import org.gallavan.core.ast.FreeIdentifier;

public class UnknownIdentiferError<V extends IUnknownIdentiferErrorVisitor> implements IVisitable<V> {

	private final FreeIdentifier ident;

	public UnknownIdentiferError(FreeIdentifier ident) {
		this.ident = ident;
	}

	public FreeIdentifier getIdent() {
		return ident;
	}

	@Override
	public <W extends V> void accept(W v) {
		v.visitUnknownIdentiferError(this);
	}

}
