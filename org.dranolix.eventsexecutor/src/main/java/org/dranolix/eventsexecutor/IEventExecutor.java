package org.dranolix.eventsexecutor;

import org.gallavan.core.ICommentedElement;
import org.gallavan.core.IIdentifierElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

/**
 * An event executor contains several events name
 * The executor executes events repeatedly.
 */
public interface IEventExecutor extends ICommentedElement, IIdentifierElement {

	IInternalElementType<IEventExecutor> ELEMENT_TYPE = RodinCore.getInternalElementType("org.dranolix.eventsexecutor.executor");

	/**
	 * Retrieve the list of events name contained by the executor
	 * 
	 * @return the event names of this executor
	 * @throws RodinDBException if the children cannot be read
	 */
	IEventName[] getEventNames() throws RodinDBException;
}
