/*
 * The name and AST type of one data item in a component.
 */
package org.dranolix.core.animation;

import org.gallavan.core.ast.Type;

public interface IAnimationDataDescriptor {
	String getName();
	Type getType();
}
