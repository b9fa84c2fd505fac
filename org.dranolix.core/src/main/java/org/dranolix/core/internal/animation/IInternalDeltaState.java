/*
 * Internal extension of the public component delta state, adding one apply step over animation
 * models and contexts.
 */
package org.dranolix.core.internal.animation;

import java.util.Map;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.internal.element.component.AnimationContext;
import org.dranolix.core.internal.element.component.AnimationModel;

public interface IInternalDeltaState extends IComponentDeltaState {

	/**
	 * Returns nothing, so any effect must land on the two string-keyed maps or their values.
	 */
	public abstract void apply(Map<String, AnimationModel> animationModels,
			Map<String, AnimationContext> animationContexts);

}
