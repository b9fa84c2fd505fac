/*
 * Visitor callback for AnimASTProblem records, each holding an AST problem list.
 */
package org.dranolix.core.result.commun;

import org.dranolix.core.result.errors.AnimASTProblem;

public interface IASTProblemVisitor {
	public <V extends IASTProblemVisitor> void visitASTPRoblem(AnimASTProblem<V> problem);
}
