/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 */
package org.rodinp.core.basis;

import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinElementDelta;

public class RodinElementDelta implements IRodinElementDelta {

	private final IRodinElement element;
	private final int flags;
	private final IRodinElementDelta[] children;

	public RodinElementDelta(IRodinElement element, int flags, IRodinElementDelta... children) {
		this.element = element;
		this.flags = flags;
		this.children = children;
	}

	@Override
	public IRodinElement getElement() {
		return element;
	}

	@Override
	public IRodinElementDelta[] getAffectedChildren() {
		return children.clone();
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public String toString() {
		return element + "[" + flags + "]";
	}
}
