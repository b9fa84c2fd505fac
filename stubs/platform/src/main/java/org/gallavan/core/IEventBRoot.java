/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElement;

public interface IEventBRoot extends IInternalElement {

	/** The component's name, that of its file without extension. */
	String getComponentName();
}
