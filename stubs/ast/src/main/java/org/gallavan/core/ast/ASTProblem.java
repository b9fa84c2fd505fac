/*
 * Stand-in for the platform's formula library, written from its callers:
 * a problem found in a formula: where, what kind, how severe, and the details (arguments).
 */
package org.gallavan.core.ast;

import java.util.Arrays;

public class ASTProblem {

	private final SourceLocation location;
	private final ProblemKind kind;
	private final int severity;
	private final Object[] args;

	public ASTProblem(SourceLocation location, ProblemKind kind, int severity, Object... args) {
		this.location = location;
		this.kind = kind;
		this.severity = severity;
		this.args = args;
	}

	public SourceLocation getSourceLocation() {
		return location;
	}

	public ProblemKind getMessage() {
		return kind;
	}

	public int getSeverity() {
		return severity;
	}

	public Object[] getArgs() {
		return args.clone();
	}

	@Override
	public String toString() {
		return kind + (args.length == 0 ? "" : " " + Arrays.toString(args))
				+ (location == null ? "" : " at " + location);
	}
}
