/*
 * Describes an invariant by its internal name, label and predicate text.
 */
package org.dranolix.core.animation;

public class InvariantDescriptor {
	/**
	 * All three values are fixed at construction and returned by the getters as given.
	 */
	private final String internalName;
	private final String	label;
	private final String	pred;
	public InvariantDescriptor(final String internalName, final String label, final String pred) {
		this.internalName = internalName;
		this.label = label;
		this.pred = pred;
	}
	public String getInternalName() {
		return internalName;
	}
	public String getLabel() {
		return label;
	}
	public String getPredicate() {
		return pred;
	}
}
