/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * The registry of element types, one object per id. The stand-in's own internal types are
 * listed here with their tag and class; any other id is a plug-in's, its tag being the id.
 */
package org.rodinp.core.basis;

import java.util.HashMap;
import java.util.Map;

import org.rodinp.core.IInternalElement;
import org.rodinp.core.IRodinElement;

public final class ElementTypes {

	private static final String CORE = "org.gallavan.core.";
	private static final String BASIS = "org.gallavan.core.basis.";

	/** id suffix, tag (null: the id), class name in org.gallavan.core.basis. */
	private static final String[][] OWN = {
		{ "machine", "machine", "MachineRoot" },
		{ "context", "context", "ContextRoot" },
		{ "variable", "variable", "Variable" },
		{ "invariant", "invariant", "Invariant" },
		{ "carrierSet", "set", "CarrierSet" },
		{ "constant", "constant", "Constant" },
		{ "scMachine", null, "SCMachineRoot" },
		{ "scContext", null, "SCContextRoot" },
		{ "scRefinesMachine", null, "SCRefinesMachine" },
		{ "scSeesContext", null, "SCSeesContext" },
		{ "scExtendsContext", null, "SCExtendsContext" },
		{ "scVariable", null, "SCVariable" },
		{ "scInvariant", null, "SCInvariant" },
		{ "scCarrierSet", null, "SCCarrierSet" },
		{ "scConstant", null, "SCConstant" },
		{ "scAxiom", null, "SCAxiom" },
		{ "scEvent", null, "SCEvent" },
		{ "scRefinesEvent", null, "SCRefinesEvent" },
		{ "scParameter", null, "SCParameter" },
		{ "scGuard", null, "SCGuard" },
		{ "scWitness", null, "SCWitness" },
		{ "scAction", null, "SCAction" },
	};

	private static final Map<String, ElementType<?>> types = new HashMap<String, ElementType<?>>();

	private ElementTypes() {
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T extends IRodinElement> ElementType<T> element(String id) {
		ElementType<?> type = types.get(id);
		if (type == null) {
			type = new ElementType<T>(id);
			types.put(id, type);
		}
		return (ElementType<T>) type;
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T extends IInternalElement> InternalElementType<T> internal(String id, Class<?> declaredBy) {
		InternalElementType<T> type = (InternalElementType<T>) types.get(id);
		if (type == null) {
			String tag = id, className = null;
			for (String[] own : OWN) {
				if (id.equals(CORE + own[0])) {
					tag = own[1] != null ? own[1] : id;
					className = BASIS + own[2];
				}
			}
			type = new InternalElementType<T>(id, tag, className);
			types.put(id, type);
		}
		type.declaredBy(declaredBy);
		return type;
	}

	/** The internal type whose elements are written with that tag. */
	public static InternalElementType<?> byTag(String tag) {
		for (String[] own : OWN) {
			if (tag.equals(own[1]))
				return internal(CORE + own[0], null);
		}
		return internal(tag, null);
	}
}
