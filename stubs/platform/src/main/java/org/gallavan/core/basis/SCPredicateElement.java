/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * A checked labelled predicate (attributes "label", "predicate", "theorem"), parsed and typed
 * anew at each request against the environment given.
 */
package org.gallavan.core.basis;

import org.gallavan.core.ILabeledElement;
import org.gallavan.core.ISCPredicateElement;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.RodinDBException;

public abstract class SCPredicateElement extends EventBElement implements ILabeledElement, ISCPredicateElement {

	protected SCPredicateElement(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public Predicate getPredicate(FormulaFactory factory, ITypeEnvironment env) throws RodinDBException {
		return (Predicate) Formulas.typed(factory, getAttributeValue("predicate"), false, env, this);
	}

	public boolean isTheorem() throws RodinDBException {
		return "true".equals(getAttributeValue("theorem"));
	}
}
