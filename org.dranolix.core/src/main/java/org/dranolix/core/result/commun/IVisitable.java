/*
 * Visitor entry point: accept takes a visitor of type V or any subtype.
 */
package org.dranolix.core.result.commun;

public interface IVisitable<V> {
	public <W extends V> void accept(W v);
}
