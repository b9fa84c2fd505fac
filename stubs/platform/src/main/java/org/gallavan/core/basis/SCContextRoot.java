/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core.basis;

import org.gallavan.core.IContextRoot;
import org.gallavan.core.ISCAxiom;
import org.gallavan.core.ISCCarrierSet;
import org.gallavan.core.ISCConstant;
import org.gallavan.core.ISCContextRoot;
import org.gallavan.core.ISCExtendsContext;
import org.gallavan.core.ISCIdentifierElement;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;
import org.rodinp.core.basis.RodinFile;

public class SCContextRoot extends EventBElement implements ISCContextRoot {

	public SCContextRoot(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IInternalElementType<ISCContextRoot> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public String getComponentName() {
		return getElementName();
	}

	@Override
	public ISCExtendsContext[] getSCExtendsClauses() throws RodinDBException {
		return getChildrenOfType(ISCExtendsContext.ELEMENT_TYPE);
	}

	@Override
	public ISCCarrierSet[] getSCCarrierSets() throws RodinDBException {
		return getChildrenOfType(ISCCarrierSet.ELEMENT_TYPE);
	}

	@Override
	public ISCConstant[] getSCConstants() throws RodinDBException {
		return getChildrenOfType(ISCConstant.ELEMENT_TYPE);
	}

	@Override
	public ISCAxiom[] getSCAxioms() throws RodinDBException {
		return getChildrenOfType(ISCAxiom.ELEMENT_TYPE);
	}

	@Override
	public ISCCarrierSet getSCCarrierSet(String identifier) {
		return getInternalElement(ISCCarrierSet.ELEMENT_TYPE, identifier);
	}

	@Override
	public ISCConstant getSCConstant(String identifier) {
		return getInternalElement(ISCConstant.ELEMENT_TYPE, identifier);
	}

	@Override
	public ITypeEnvironment getTypeEnvironment(FormulaFactory factory) throws RodinDBException {
		ITypeEnvironment env = factory.makeTypeEnvironment();
		addIdentifiers(this, env, factory);
		return env;
	}

	/** Adds the carrier sets and constants of the context and of those it extends, each once. */
	static void addIdentifiers(ISCContextRoot context, ITypeEnvironment env, FormulaFactory factory) throws RodinDBException {
		add(context.getSCCarrierSets(), env, factory);
		add(context.getSCConstants(), env, factory);
		for (ISCExtendsContext clause : context.getSCExtendsClauses())
			addIdentifiers(clause.getAbstractSCContext(), env, factory);
	}

	static void add(ISCIdentifierElement[] identifiers, ITypeEnvironment env, FormulaFactory factory) throws RodinDBException {
		for (ISCIdentifierElement e : identifiers) {
			FreeIdentifier id = e.getIdentifier(factory);
			if (!env.contains(id.getName()))
				env.add(id);
		}
	}

	@Override
	public IContextRoot getContextRoot() {
		return ((RodinFile) getRodinProject().getRodinFile(getElementName() + RodinFile.SOURCE))
				.getRoot(IContextRoot.ELEMENT_TYPE);
	}
}
