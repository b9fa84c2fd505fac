/*
 * Hook called by AnimationManager after each successful build with the new animation, its build
 * result and the checked machine; anything it throws is caught there.
 */
package org.dranolix.eclipseBuilder;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.gallavan.core.ISCMachineRoot;
import org.rodinp.core.RodinDBException;

public interface IBuilderContributor {
	
	public void contribute( IAnimation anim, BuilderResult<RodinDBException, IBuilderResultVisitor> result,
			ISCMachineRoot machineBase);
}
