/*
 * Ident table that layers local bindings over a global table: names put here shadow global ones on
 * lookup, and contains reports a name known to either.
 */
package org.dranolix.core.internal.animation;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.base.IExpression;

import java.util.HashMap;

public class HeadTable implements IIdentTable {

	private final IIdentTable<?> globalIdentTable;
	private final HashMap<String, IExpression<?>> table = new HashMap<>();

	public HeadTable(final IIdentTable<?> identTable) {
		globalIdentTable = identTable;
	}

	public void clear() {
	}

	@Override
	public boolean contains(final String name) {
		if (!table.containsKey(name) && !globalIdentTable.contains(name)) {
			return false;
		}
		return true;
	}

	@Override
	public IExpression<?> getNamedExpression(final String name) {
		IExpression<?> result = table.get(name);
		// A name bound to null here falls through to the global table, since get cannot tell a
		// null value from a missing key.
		if (result == null) {
			result = globalIdentTable.getNamedExpression(name);
		}
		return result;
	}

	public void put(final String name, final IExpression<?> value) {
		table.put(name, value);
	}

}
