/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCEvent extends ILabeledElement {

	IInternalElementType<ISCEvent> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scEvent");

	/** A new environment: env and the event's parameters. */
	ITypeEnvironment getTypeEnvironment(ITypeEnvironment env, FormulaFactory factory) throws RodinDBException;

	ISCParameter[] getSCParameters() throws RodinDBException;

	ISCGuard[] getSCGuards() throws RodinDBException;

	ISCWitness[] getSCWitnesses() throws RodinDBException;

	ISCAction[] getSCActions() throws RodinDBException;

	/** The events of the abstract machine that this one refines. */
	ISCEvent[] getAbstractSCEvents() throws RodinDBException;
}
