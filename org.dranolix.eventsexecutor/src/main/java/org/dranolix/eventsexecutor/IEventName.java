package org.dranolix.eventsexecutor;

import org.gallavan.core.ICommentedElement;
import org.gallavan.core.IIdentifierElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;

/**
 * An event name, possibly given as a java regular expression.
 * 
 * @see java.util.regex.Pattern
 */
public interface IEventName extends ICommentedElement, IIdentifierElement {
	IInternalElementType<IEventName> ELEMENT_TYPE = RodinCore.getInternalElementType("org.dranolix.eventsexecutor.eventName");

}
