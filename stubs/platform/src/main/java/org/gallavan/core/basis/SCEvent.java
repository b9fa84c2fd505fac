/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import java.util.ArrayList;
import java.util.List;

import org.gallavan.core.ISCAction;
import org.gallavan.core.ISCEvent;
import org.gallavan.core.ISCGuard;
import org.gallavan.core.ISCMachineRoot;
import org.gallavan.core.ISCParameter;
import org.gallavan.core.ISCWitness;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinDBException;

public class SCEvent extends EventBElement implements ISCEvent {

	public SCEvent(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCEvent> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public ITypeEnvironment getTypeEnvironment(ITypeEnvironment env, FormulaFactory factory) throws RodinDBException {
		ITypeEnvironment result = factory.makeTypeEnvironment();
		result.addAll(env);
		for (ISCParameter p : getSCParameters())
			result.add(p.getIdentifier(factory));
		return result;
	}

	@Override
	public ISCParameter[] getSCParameters() throws RodinDBException {
		return getChildrenOfType(ISCParameter.ELEMENT_TYPE);
	}

	@Override
	public ISCGuard[] getSCGuards() throws RodinDBException {
		return getChildrenOfType(ISCGuard.ELEMENT_TYPE);
	}

	@Override
	public ISCWitness[] getSCWitnesses() throws RodinDBException {
		return getChildrenOfType(ISCWitness.ELEMENT_TYPE);
	}

	@Override
	public ISCAction[] getSCActions() throws RodinDBException {
		return getChildrenOfType(ISCAction.ELEMENT_TYPE);
	}

	@Override
	public ISCEvent[] getAbstractSCEvents() throws RodinDBException {
		List<ISCEvent> result = new ArrayList<ISCEvent>();
		for (SCRefinesEvent clause : getChildrenOfType(SCRefinesEvent.ELEMENT_TYPE)) {
			for (IRodinFile machine : ((ISCMachineRoot) getParent()).getAbstractSCMachines()) {
				ISCEvent abs = ((ISCMachineRoot) machine.getRoot()).getInternalElement(ELEMENT_TYPE,
						clause.getElementName());
				if (abs.exists())
					result.add(abs);
			}
		}
		return result.toArray(new ISCEvent[result.size()]);
	}
}
