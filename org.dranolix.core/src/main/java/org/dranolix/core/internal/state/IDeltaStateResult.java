/*
 * Read side of a state change outcome: the delta, plus the error and the origin of the failing
 * action, if any.
 */
package org.dranolix.core.internal.state;

import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;

public interface IDeltaStateResult {

	IComponentDeltaState getDelta();

	Throwable getErrorOrigine();

	IOrigin getErrorAction();

}
