/*
 * Map from identifier name to expression value, with no members added.
 */
package org.dranolix.core.internal.element;

import com.talvavio.predicateB.expression.base.IExpression;

import java.util.Map;

public interface IValuation extends Map<String, IExpression<? extends IExpression<?>>> {

}
