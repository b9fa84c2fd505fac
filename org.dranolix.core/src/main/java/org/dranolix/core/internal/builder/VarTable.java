/*
 * Keeps variables keyed by name and maps syntax-tree identifiers to them. Free identifiers are
 * found by their name, and bound identifiers through the boundIdentName array given to
 * setBoundIdentName. Entries come from addAll, add or put, or are copied from another table. The
 * map is transient, so writeFields and the reading constructor serialize it explicitly, after the
 * optional bound-name array.
 */
package org.dranolix.core.internal.builder;

import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.serialization.IPredicateBReader;
import com.talvavio.predicateB.serialization.IPredicateBSerializable;
import com.talvavio.predicateB.serialization.IPredicateBWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.dranolix.core.util.Serialization;
import org.gallavan.core.ast.BoundIdentifier;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.Identifier;

public class VarTable implements IVarTable, Iterable<IVariable<?>>, IPredicateBSerializable {

	/**
	 * Insertion order fixes the order used by iteration, toString and serialization.
	 */
	private final transient Map<String, IVariable<?>> variables = new LinkedHashMap<String, IVariable<?>>();
	
	private String[] boundIdentName;

	
	public VarTable() {
	}

	public void clear() {
		variables.clear();
	}
	
	/**
	 * @param names the bound identifier names to set
	 */
	public void setBoundIdentName(String[] names) {
		boundIdentName = names;
	}

	/*******************
	 * IVarTable API
	 *******************
	 */

	
	@Override
	public boolean contains(String name) {
		return variables.containsKey(name);
	}

	@Override
	public IVariable<?> getNamedExpression(String name) {
		return variables.get(name);
	}

	public void addAll(FreeIdentifier[] freeIdentifiers) {
		for (FreeIdentifier e : freeIdentifiers) {
			String name = e.getName();
			// A later identifier with the same name replaces the earlier variable but keeps the
			// original position in the map.
			variables.put(name, new Variable(name, e));
		}
	}

	public Set<String> getKeys() {
		return variables.keySet();
	}

	@Override
	public String toString() {
		// Joins the names with '-' inside brackets, so keys a then b give [a-b], and an empty
		// table gives [].
		StringBuilder builder = new StringBuilder("[");
		boolean first = true;
		for (String s : variables.keySet()) {
			if (! first) {
				builder.append("-");
			}
			first = false;
			builder.append(s);
		}
		builder.append("]");
		return builder.toString();
	}

	public void add(String name, Expression ident) {
		variables.put(name, new Variable(name, ident));		
	}

	@Override
	public IVariable<?> getVariable(Identifier left) {
		// a bound identifier's name is looked up by de Bruijn index
		if (left.getTag() == Formula.BOUND_IDENT) {
			// Indexes count back from the end of the array. With names {x, y, z}, bound index 0
			// gives z and index 2 gives x. A null array or an index outside the array throws.
			return variables.get(boundIdentName[boundIdentName.length-((BoundIdentifier) left).getBoundIndex()-1]);
		} else {
			return variables.get(((FreeIdentifier) left).getName());
		}
	}

	public void addAll(VarTable other) {
		// Shares the other table's variable objects, and entries with the same name are
		// overwritten.
		variables.putAll(other.variables);
	}

	public void add(String name, IVariable<?> variable) {
		// The key comes from variable.getName(), not from the name argument, whereas put uses the
		// given name.
		variables.put(variable.getName(), variable);
		
	}

	@Override
	public Iterator<IVariable<?>> iterator() {
		return variables.values().iterator();
	}
	
	// SERIALIZATION
	
	public VarTable(IPredicateBReader s) throws IOException, ClassNotFoundException {
		// Mirrors writeFields: a presence flag, then the count and the names, then the variable
		// collection.
		if (s.readBoolean()) {
			int size = s.readInt();
			boundIdentName = new String[size];
			for (int i = 0; i < size; i++) {
				boundIdentName[i] = s.readUTF();
			}
		}
		ArrayList<IVariable<?>> col = new ArrayList<IVariable<?>>();
		Serialization.readCollection(s, col);
		for (IVariable<?> variable: col) {
			// Entries are keyed again by each variable's own name, so a variable stored by put
			// under another name comes back under its variable name.
			variables.put(variable.getName(), variable);
		}
	}

	public void writeFields(IPredicateBWriter s) throws IOException {
		if (boundIdentName != null) {
			s.writeBoolean(true);
			s.writeInt(boundIdentName.length);
			for (String string : boundIdentName) {
				s.writeUTF(string);
			}
		} else {
			s.writeBoolean(false);
		}
		Serialization.writeCollection(s, variables.values());
	}

	public void put(String name, IVariable<?> variable) {
		variables.put(name, variable);
	}

	public boolean isEmpty() {
		return variables.isEmpty();
	}
}
