/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCContextRoot extends ISCContext, IEventBRoot {

	IInternalElementType<ISCContextRoot> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scContext");

	ISCExtendsContext[] getSCExtendsClauses() throws RodinDBException;

	ISCCarrierSet[] getSCCarrierSets() throws RodinDBException;

	ISCConstant[] getSCConstants() throws RodinDBException;

	ISCAxiom[] getSCAxioms() throws RodinDBException;

	/** A handle on the carrier set of that identifier; it may not exist. */
	ISCCarrierSet getSCCarrierSet(String identifier);

	/** A handle on the constant of that identifier; it may not exist. */
	ISCConstant getSCConstant(String identifier);

	/** The carrier sets and constants of this context and of those it extends. */
	ITypeEnvironment getTypeEnvironment(FormulaFactory factory) throws RodinDBException;

	/** The context as written. */
	IContextRoot getContextRoot();
}
