/*
 * Declares a Rodin internal element type whose ID is the plugin ID followed by ".dranolixFile",
 * obtained from RodinCore.
 */
package org.dranolix.eclipseBuilder;

import org.rodinp.core.IInternalElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.RodinCore;

public interface IDranoLixRoot extends IInternalElement {
	
    public static IInternalElementType<IDranoLixRoot> ELEMENT_TYPE =
            RodinCore.getInternalElementType(
                    AnimationManager.PLUGIN_ID + ".dranolixFile");

}
