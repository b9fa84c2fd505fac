/*
 * Client whose kind is matched against an observer's kind.
 */
package org.dranolix.core.animation;

public interface IObserverClient {
	String getKind();
}
