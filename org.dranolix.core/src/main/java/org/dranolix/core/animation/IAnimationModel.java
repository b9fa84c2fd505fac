/*
 * A model with its identifiers, events and abstraction model.
 */
package org.dranolix.core.animation;

public interface IAnimationModel extends IAnimationComponent{
	String getName();
	Iterable<String> getIdentiferNames();
	Iterable<String> getEvents();
	IAnimationModel getAbstraction();
}
