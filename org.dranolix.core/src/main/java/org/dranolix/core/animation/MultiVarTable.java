/*
 * Resolves variables by asking the first table and, only when it gives null, the ident table. For
 * contains, a name known to either table counts.
 */
package org.dranolix.core.animation;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.basic.IVariable;

import org.dranolix.core.internal.builder.IVarTable;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Identifier;

public class MultiVarTable implements IVarTable {

	private IVarTable anyVariables;
	private IIdentTable<IVariable<?>> identTable;

	public MultiVarTable(IVarTable anyVariables, IIdentTable<IVariable<?>> identTable) {
		this.anyVariables = anyVariables;
		this.identTable = identTable;
	}

	@Override
	public IVariable<?> getVariable(Identifier ident) {
		IVariable<?> res = anyVariables.getVariable(ident);
		if (res == null) {
			// A variable missing from the first table must be a FreeIdentifier, because its plain
			// name is what the second table is searched by.
			assert ident instanceof FreeIdentifier;
			res = identTable.getNamedExpression(((FreeIdentifier) ident).getName());
		}
		return res;
	}

	public void clear() {
	}

	@Override
	public boolean contains(String name) {
		if (!anyVariables.contains(name) && !identTable.contains((name))) {
			return false;
		}
		return true;
	}

	@Override
	public IVariable<?> getNamedExpression(String name) {
		IVariable<?> res = anyVariables.getNamedExpression(name);
		if (res == null) {
			res = identTable.getNamedExpression(name);
		}
		return res;
	}

}
