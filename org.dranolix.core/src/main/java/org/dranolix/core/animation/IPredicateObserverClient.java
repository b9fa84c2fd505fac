/*
 * Client told a predicate's truth value, well-definedness and any failure.
 */
package org.dranolix.core.animation;

public  interface IPredicateObserverClient extends IObserverClient{
	void predicateChange(final String componentName, final String internalName, final Throwable prev, boolean haswd,boolean value);
}
