/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ISCAction;
import org.gallavan.core.ast.Assignment;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public class SCAction extends EventBElement implements ISCAction {

	public SCAction(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCAction> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public Assignment getAssignment(FormulaFactory factory, ITypeEnvironment env) throws RodinDBException {
		return (Assignment) Formulas.typed(factory, getAttributeValue("assignment"), true, env, this);
	}
}
