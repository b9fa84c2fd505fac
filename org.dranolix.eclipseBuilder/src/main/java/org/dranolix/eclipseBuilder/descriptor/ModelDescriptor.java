/*
 * Presents a checked machine through the descriptor interfaces, converting its events, variables,
 * seen contexts and invariants on demand. One type environment, built once from the machine plus
 * primed variable names, is shared by every event and invariant descriptor. getAbstractModel walks
 * the refinement chain downwards, stopping at the component named lastComponent or when no
 * abstract machine exists. Variables and invariants follow the unchecked machine's order and keep
 * only entries that belong to this level.
 */
package org.dranolix.eclipseBuilder.descriptor;

import java.util.ArrayList;

import org.dranolix.core.descriptor.IContextDescriptor;
import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IEventDescriptor;
import org.dranolix.core.descriptor.IModelDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.gallavan.core.IInvariant;
import org.gallavan.core.IMachineRoot;
import org.gallavan.core.ISCEvent;
import org.gallavan.core.ISCInvariant;
import org.gallavan.core.ISCMachineRoot;
import org.gallavan.core.ISCSeesContext;
import org.gallavan.core.ISCVariable;
import org.gallavan.core.IVariable;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinDBException;

public class ModelDescriptor
		implements
			IModelDescriptor<RodinDBException> {
	private final ISCMachineRoot model;
	private final ITypeEnvironment mEnv;
	private final String lastComponent;
	/**
	 * True when this machine is the stop component; handed to every event descriptor.
	 */
	private final boolean lastLevel;

	public ModelDescriptor(ISCMachineRoot base, String lastComponent)
			throws RodinDBException {
		this.model = base;
		// Machine environment plus a primed copy of each checked variable identifier.
		this.mEnv = ff.makeTypeEnvironment();
		this.mEnv.addAll(this.model.getTypeEnvironment(ff));
		for (ISCVariable v : this.model.getSCVariables())
			mEnv.add(v.getIdentifier(ff).withPrime(ff));
		this.lastComponent = lastComponent;
		this.lastLevel = this.model.getComponentName().equals(lastComponent);
	}

	@Override
	public IModelDescriptor<RodinDBException> getAbstractModel()
			throws RodinDBException {
		// Example: with M2 refining M1 refining M0 and lastComponent "M1", M2 yields M1 and M1
		// yields null, so M0 is never reached.
		if (model.getComponentName().equals(this.lastComponent))
			return null;
		IRodinFile[] abs = model.getAbstractSCMachines();
		// Only the first abstract file is used.
		return abs.length != 0
				? new ModelDescriptor((ISCMachineRoot) abs[0].getRoot(),
						this.lastComponent)
				: null;
	}

	@Override
	public Iterable<IEventDescriptor<RodinDBException>> getEvents()
			throws RodinDBException {
		return new AListDescriptor<IEventDescriptor<RodinDBException>, ISCEvent>(
				model.getSCEvents()) {
			@Override
			protected IEventDescriptor<RodinDBException> convert(ISCEvent event)
					throws RodinDBException {
				return new EventDescriptor(event, event.getTypeEnvironment(mEnv, ff),
						lastLevel);
			}
		};
	}

	@Override
	public String getName() {
		return model.getComponentName();
	}

	@Override
	public Iterable<IDataDescriptor<RodinDBException>> getVariables()
			throws RodinDBException {
		return new AListDescriptor<IDataDescriptor<RodinDBException>, IVariable>(
				model.getMachineRoot().getVariables()) {
			@Override
			protected IDataDescriptor<RodinDBException> convert(IVariable variable)
					throws RodinDBException {
				// Each unchecked variable is looked up by name among the checked ones; setNext has
				// already skipped those that are missing or not concrete.
				return new VariableDescriptor(model.getSCVariable(variable
						.getIdentifierString()));
			}

			@Override
			protected int setNext(int cur) {
				try {
					++cur;
					while (cur < array.length) {
						ISCVariable var = model.getSCVariable(array[cur]
								.getIdentifierString());
						if (var.exists() && var.isConcrete())
							return cur;
						++cur;
					}
				} catch (RodinDBException e) {
					// A database failure ends the sequence early, because this override declares
					// no checked exception.
					cur = array.length;
					e.printStackTrace();
				}
				return cur;
			}
		};
	}

	@Override
	public Iterable<IContextDescriptor<RodinDBException>> getContexts()
			throws RodinDBException {
		return new AListDescriptor<IContextDescriptor<RodinDBException>, ISCSeesContext>(
				model.getSCSeesClauses()) {
			@Override
			protected IContextDescriptor<RodinDBException> convert(
					ISCSeesContext sees) throws RodinDBException {
				return new ContextDescriptor(sees.getSeenSCContext());
			}
		};
	}

	@Override
	public IOrigin getOrigin() {
		return new ComponentOrigine(this.model);
	}

	@Override
	public ITypeEnvironment getTypeEnv() {
		return this.mEnv;
	}

	@Override
	public Iterable<IPredicateDescriptor<RodinDBException>> getInvariants()
			throws RodinDBException {
		ArrayList<ISCInvariant> invariants = new ArrayList<ISCInvariant>();
		ISCInvariant[] scInv = this.model.getSCInvariants();
		// Each unchecked invariant is matched by label to its checked form and kept only if
		// written in this machine, preserving source order.
		for (IInvariant inv : this.model.getMachineRoot().getInvariants()) {
			ISCInvariant sci = this.find(scInv, inv.getLabel());
			if (sci != null && this.ownInv(sci))
				invariants.add(sci);
		}
		this.model.getSCInvariants();
		return new AListDescriptor<IPredicateDescriptor<RodinDBException>, ISCInvariant>(
				invariants.toArray(new ISCInvariant[invariants.size()])) {
			@Override
			protected IPredicateDescriptor<RodinDBException> convert(
					ISCInvariant invariant) {
				return new InvariantDescriptor(invariant, ModelDescriptor.this.mEnv);
			}
		};
	}

	/**
	 * Returns the first checked invariant with this label, or null.
	 */
	private ISCInvariant find(ISCInvariant[] scInv, String label)
			throws RodinDBException {
		for (ISCInvariant inv : scInv) {
			if (inv.getLabel().equals(label))
				return inv;
		}
		return null;
	}

	/**
	 * A null source or one with no machine ancestor counts as not owned.
	 */
	private boolean ownInv(ISCInvariant invariant) throws RodinDBException {
		IRodinElement source = invariant.getSource();
		if (source == null)
			return false;
		IMachineRoot parent = source
				.getAncestor(IMachineRoot.ELEMENT_TYPE);
		if (parent == null)
			return false;
		return parent.equals(this.model.getMachineRoot());
	}
}
