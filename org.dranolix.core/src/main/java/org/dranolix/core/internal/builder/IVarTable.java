/*
 * Extends the identifier table of variables with a lookup that maps a syntax-tree identifier to
 * its variable.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.basic.IVariable;

import org.gallavan.core.ast.Identifier;

public interface IVarTable extends IIdentTable<IVariable<?>> {

	IVariable<?> getVariable(Identifier left);

}
