/*
 * A result type with no fields or methods.
 */
package org.dranolix.core.animation;

public class ExecutionResult  {
}
