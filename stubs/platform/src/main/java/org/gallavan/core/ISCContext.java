/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 */
package org.gallavan.core;

import org.rodinp.core.IInternalElement;

public interface ISCContext extends IInternalElement {

	String getComponentName();
}
