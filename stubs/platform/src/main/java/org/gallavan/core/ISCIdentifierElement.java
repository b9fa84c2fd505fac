/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.RodinDBException;

public interface ISCIdentifierElement extends IInternalElement {

	String getIdentifierString() throws RodinDBException;

	/** The identifier with its type. */
	FreeIdentifier getIdentifier(FormulaFactory factory) throws RodinDBException;
}
