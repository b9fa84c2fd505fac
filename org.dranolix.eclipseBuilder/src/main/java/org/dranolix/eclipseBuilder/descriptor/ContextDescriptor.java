/*
 * Presents a checked context as a descriptor. Carrier sets, constants, axioms and extended
 * contexts are each exposed as AListDescriptor views that convert lazily. The constructor builds
 * one type environment from the context and, recursively, from every context it extends, and all
 * axioms are typed against that shared environment. Carrier sets and constants are listed in the
 * order of the unchecked context root, resolved to their checked counterparts by name, and skipped
 * when no checked version exists.
 */
package org.dranolix.eclipseBuilder.descriptor;

import org.dranolix.core.descriptor.IContextDescriptor;
import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.gallavan.core.ICarrierSet;
import org.gallavan.core.IConstant;
import org.gallavan.core.ISCAxiom;
import org.gallavan.core.ISCCarrierSet;
import org.gallavan.core.ISCConstant;
import org.gallavan.core.ISCContextRoot;
import org.gallavan.core.ISCExtendsContext;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.RodinDBException;

public class ContextDescriptor implements IContextDescriptor<RodinDBException> {

	private final ISCContextRoot context;
	private final ITypeEnvironment env;
	
	public ContextDescriptor(ISCContextRoot contextRoot) throws RodinDBException {
		this.context = contextRoot;
		// The environment must be complete before any axiom is parsed, so it is filled eagerly
		// here rather than on demand.
		this.env = ff.makeTypeEnvironment();
		augmentTypeEnvironment(contextRoot, env, ff);
	}
	
	/**
	 * Adds every carrier set and constant identifier of this context, then recurses into each
	 * extended abstract context, so the environment covers the whole extends chain.
	 */
	private void augmentTypeEnvironment(ISCContextRoot contextRoot, ITypeEnvironment typenv, FormulaFactory factory) throws RodinDBException {
		for (ISCCarrierSet set: contextRoot.getSCCarrierSets()) {
			typenv.add(set.getIdentifier(factory));
		}
		for (ISCConstant cst: contextRoot.getSCConstants()) {
			typenv.add(cst.getIdentifier(factory));
		}
		for (ISCExtendsContext ext: contextRoot.getSCExtendsClauses()) {
			augmentTypeEnvironment(ext.getAbstractSCContext(), typenv, factory);
		}
	}
	
	@Override
	public Iterable<IDataDescriptor<RodinDBException>> getCarrierSets() throws RodinDBException {
		return new AListDescriptor<IDataDescriptor<RodinDBException>,ICarrierSet>(context.getContextRoot().getCarrierSets()) {
			
			@Override
			protected IDataDescriptor<RodinDBException> convert(ICarrierSet carrierSet)
					throws RodinDBException {
				// The lookup is by identifier string, so a carrier set of the unchecked root maps
				// to the checked set that has the same name.
				return new DataDescriptor(context.getSCCarrierSet(carrierSet.getIdentifierString()));
			}

			@Override
			protected int setNext(int cur) {
				try {
					cur++;
					while (cur < array.length) {
						ISCCarrierSet set = context.getSCCarrierSet(array[cur].getIdentifierString());
						if (set.exists()) {
							return cur;
						}
						cur++;
					}
					return cur;
				} catch (RodinDBException e) {
					cur = array.length;
					e.printStackTrace();
				}
				return cur;
			}
		}; 
	}

	@Override
	public Iterable<IDataDescriptor<RodinDBException>> getConstants() throws RodinDBException {
		return new AListDescriptor<IDataDescriptor<RodinDBException>,IConstant>(context.getContextRoot().getConstants()) {
			
			@Override
			protected IDataDescriptor<RodinDBException> convert(IConstant constant)
					throws RodinDBException {
				return new DataDescriptor(context.getSCConstant(constant.getIdentifierString()));
			}

			@Override
			protected int setNext(int cur) {
				try {
					cur++;
					while (cur < array.length) {
						ISCConstant cst = context.getSCConstant(array[cur].getIdentifierString());
						if (cst.exists()) {
							return cur;
						}
						cur++;
					}
					return cur;
				} catch (RodinDBException e) {
					cur = array.length;
					e.printStackTrace();
				}
				return cur;
			}
		}; 
	}

	@Override
	public String getName() {
		return context.getComponentName();
	}

	@Override
	public IOrigin getOrigin() {
		return new ContextOrigine(context);
	}

	@Override
	public ITypeEnvironment getTypeEnv() {
		return env;
	}

	@Override
	public Iterable<IPredicateDescriptor<RodinDBException>> getProperties()
			throws RodinDBException {
		// Axioms come straight from the checked root, so no filtering is needed, and every axiom
		// is typed with the shared environment.
		return new AListDescriptor<IPredicateDescriptor<RodinDBException>,ISCAxiom>(context.getSCAxioms()) {

			@Override
			protected IPredicateDescriptor<RodinDBException> convert(ISCAxiom axiom) {
				return new AxiomDescriptor(axiom, env);
			}
		};
	}

	@Override
	public Iterable<IContextDescriptor<RodinDBException>> getExtendedContext()
			throws RodinDBException {
		return new AListDescriptor<IContextDescriptor<RodinDBException>, ISCExtendsContext>(context.getSCExtendsClauses()) {			

			@Override
			protected IContextDescriptor<RodinDBException> convert(ISCExtendsContext ext) throws Exception {
				// Each extended context gets its own ContextDescriptor, which builds its own type
				// environment from that context downwards.
				return new ContextDescriptor(ext.getAbstractSCContext());
			}
		};
	}

}
