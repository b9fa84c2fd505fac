/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * One changed element and the changed elements below it.
 */
package org.rodinp.core;

public interface IRodinElementDelta {

	/** The element's content changed (a re-read component: on its checked root). */
	int F_CONTENT = 0x10;

	IRodinElement getElement();

	IRodinElementDelta[] getAffectedChildren();

	int getFlags();
}
