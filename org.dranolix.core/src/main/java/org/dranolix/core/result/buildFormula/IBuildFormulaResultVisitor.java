/*
 * Joins the visitor interfaces for every error kind BuildFormulaResult can record, so one visitor
 * can walk all of that result's errors; it declares nothing of its own.
 */
package org.dranolix.core.result.buildFormula;

import org.dranolix.core.result.commun.IASTProblemVisitor;
import org.dranolix.core.result.commun.IEventResultReasonVisitor;
import org.dranolix.core.result.errors.IPredicateBuilderErrorVisitor;
import org.dranolix.core.result.errors.ITypeCheckErrorVisitor;
import org.dranolix.core.result.errors.IUnknownIdentiferErrorVisitor;

public interface IBuildFormulaResultVisitor extends IEventResultReasonVisitor, IASTProblemVisitor,
		IUnknownIdentiferErrorVisitor, IPredicateBuilderErrorVisitor, ITypeCheckErrorVisitor {

}
