/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.IMachineRoot;
import org.gallavan.core.ISCEvent;
import org.gallavan.core.ISCInvariant;
import org.gallavan.core.ISCMachineRoot;
import org.gallavan.core.ISCRefinesMachine;
import org.gallavan.core.ISCSeesContext;
import org.gallavan.core.ISCVariable;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinDBException;
import org.rodinp.core.basis.RodinFile;

public class SCMachineRoot extends EventBElement implements ISCMachineRoot {

	public SCMachineRoot(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCMachineRoot> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String getComponentName() {
		return getElementName();
	}

	@Override
	public IRodinFile[] getAbstractSCMachines() throws RodinDBException {
		ISCRefinesMachine[] clauses = getSCRefinesClauses();
		IRodinFile[] result = new IRodinFile[clauses.length];
		for (int i = 0; i < clauses.length; i++)
			result[i] = clauses[i].getAbstractSCMachine();
		return result;
	}

	@Override
	public ISCRefinesMachine[] getSCRefinesClauses() throws RodinDBException {
		return getChildrenOfType(ISCRefinesMachine.ELEMENT_TYPE);
	}

	@Override
	public ISCSeesContext[] getSCSeesClauses() throws RodinDBException {
		return getChildrenOfType(ISCSeesContext.ELEMENT_TYPE);
	}

	@Override
	public ISCEvent[] getSCEvents() throws RodinDBException {
		return getChildrenOfType(ISCEvent.ELEMENT_TYPE);
	}

	@Override
	public ISCVariable[] getSCVariables() throws RodinDBException {
		return getChildrenOfType(ISCVariable.ELEMENT_TYPE);
	}

	@Override
	public ISCVariable getSCVariable(String identifier) {
		return getInternalElement(ISCVariable.ELEMENT_TYPE, identifier);
	}

	@Override
	public ISCInvariant[] getSCInvariants() throws RodinDBException {
		return getChildrenOfType(ISCInvariant.ELEMENT_TYPE);
	}

	@Override
	public ITypeEnvironment getTypeEnvironment(FormulaFactory factory) throws RodinDBException {
		ITypeEnvironment env = factory.makeTypeEnvironment();
		for (ISCSeesContext clause : getSCSeesClauses())
			SCContextRoot.addIdentifiers(clause.getSeenSCContext(), env, factory);
		SCContextRoot.add(getSCVariables(), env, factory);
		return env;
	}

	@Override
	public IMachineRoot getMachineRoot() {
		return ((RodinFile) getRodinProject().getRodinFile(getElementName() + RodinFile.SOURCE))
				.getRoot(IMachineRoot.ELEMENT_TYPE);
	}
}
