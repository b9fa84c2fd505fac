/*
 * Receives state changes, the enabled events per component, a descriptor of the cause, and notices
 * of model changes.
 */
package org.dranolix.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dranolix.core.result.state.EventStateResult;
import org.dranolix.core.result.state.IEventStateResultVisitor;

public interface IAnimationClient {
	void animationChangeState(List<IComponentDeltaState> changes, final Map<String,ArrayList<EventStateResult<IEventStateResultVisitor>>> enabledOperations, IChangeStateDescriptor descriptor) ;
	void modelChange(String name);
}
