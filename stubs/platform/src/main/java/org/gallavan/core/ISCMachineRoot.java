/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

public interface ISCMachineRoot extends IEventBRoot {

	IInternalElementType<ISCMachineRoot> ELEMENT_TYPE = RodinCore.getInternalElementType("org.gallavan.core.scMachine");

	/** The checked files of the machines this one refines (none or one). */
	IRodinFile[] getAbstractSCMachines() throws RodinDBException;

	ISCRefinesMachine[] getSCRefinesClauses() throws RodinDBException;

	ISCSeesContext[] getSCSeesClauses() throws RodinDBException;

	ISCEvent[] getSCEvents() throws RodinDBException;

	/** Every variable: the machine's own, and those of the abstract machine it drops (not concrete). */
	ISCVariable[] getSCVariables() throws RodinDBException;

	/** A handle on the variable of that identifier; it may not exist. */
	ISCVariable getSCVariable(String identifier);

	/** The abstract machine's invariants, then the machine's own. */
	ISCInvariant[] getSCInvariants() throws RodinDBException;

	/** The carrier sets and constants of the seen contexts (and those they extend), and every variable. */
	ITypeEnvironment getTypeEnvironment(FormulaFactory factory) throws RodinDBException;

	/** The machine as written. */
	IMachineRoot getMachineRoot();
}
