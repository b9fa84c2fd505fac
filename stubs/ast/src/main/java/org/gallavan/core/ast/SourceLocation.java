/*
 * Stand-in for the platform's formula library, written from its callers:
 * where a formula lies in the text it was parsed from (start and end index, both included).
 */
package org.gallavan.core.ast;

public class SourceLocation {

	private final int start;
	private final int end;
	private final Object origin;

	public SourceLocation(int start, int end) {
		this(start, end, null);
	}

	public SourceLocation(int start, int end, Object origin) {
		this.start = start;
		this.end = end;
		this.origin = origin;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public Object getOrigin() {
		return origin;
	}

	@Override
	public String toString() {
		return start + ":" + end;
	}
}
