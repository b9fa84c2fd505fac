/*
 * Marks a state change caused by a model change.
 */
package org.dranolix.core.animation;

public class ModelChange implements IChangeStateDescriptor {
}
