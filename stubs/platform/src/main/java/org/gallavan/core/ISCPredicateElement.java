/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Predicate;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.RodinDBException;

public interface ISCPredicateElement extends IInternalElement {

	/** The predicate, parsed and type-checked against env; RodinDBException when it does not type-check. */
	Predicate getPredicate(FormulaFactory factory, ITypeEnvironment env) throws RodinDBException;
}
