/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * A checked identifier: its name (attribute "name") and its type (kept with the element).
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCIdentifierElement;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Type;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public abstract class SCIdentifierElement extends EventBElement implements ISCIdentifierElement {

	protected SCIdentifierElement(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public String identifierAttribute() {
		return "name";
	}

	@Override
	public FreeIdentifier getIdentifier(FormulaFactory factory) throws RodinDBException {
		Type type = (Type) element().getUserData(StaticChecker.TYPE);
		return factory.makeFreeIdentifier(getIdentifierString(), null, type);
	}
}
