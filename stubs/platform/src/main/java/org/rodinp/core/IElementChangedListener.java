/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 */
package org.rodinp.core;

public interface IElementChangedListener {

	void elementChanged(ElementChangedEvent event);
}
