/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.gallavan.core.ast.Assignment;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCAction extends ILabeledElement {

	IInternalElementType<ISCAction> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scAction");

	/** The assignment, parsed and type-checked against env; RodinDBException when it does not type-check. */
	Assignment getAssignment(FormulaFactory factory, ITypeEnvironment env) throws RodinDBException;
}
