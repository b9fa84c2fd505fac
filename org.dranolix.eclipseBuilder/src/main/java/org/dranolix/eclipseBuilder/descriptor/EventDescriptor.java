/*
 * Exposes a checked event through descriptor views of its actions, guards, parameters, witnesses
 * and abstract events, each converted lazily by AListDescriptor. Actions and guards are typed with
 * the event environment given at construction. Witnesses may mention abstract names, so they get a
 * wider environment that merges the event's own with the environments of its abstract events. When
 * lastLevel is set, witnesses and abstraction are both reported as empty without reading the
 * database.
 */
package org.dranolix.eclipseBuilder.descriptor;

import java.util.Collections;

import org.dranolix.core.descriptor.IAbstractEventDescriptor;
import org.dranolix.core.descriptor.IActionDescriptor;
import org.dranolix.core.descriptor.IDataDescriptor;
import org.dranolix.core.descriptor.IEventDescriptor;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.descriptor.IPredicateDescriptor;
import org.dranolix.core.descriptor.IWitnessDescriptor;
import org.gallavan.core.ISCAction;
import org.gallavan.core.ISCEvent;
import org.gallavan.core.ISCGuard;
import org.gallavan.core.ISCMachineRoot;
import org.gallavan.core.ISCParameter;
import org.gallavan.core.ISCWitness;
import org.gallavan.core.ast.ITypeEnvironment;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinDBException;

public class EventDescriptor implements IEventDescriptor<RodinDBException> {

	private final ISCEvent event;
	private final ITypeEnvironment env;
	private final boolean lastLevel;
	
	public EventDescriptor(ISCEvent event, ITypeEnvironment env, boolean lastLevel) {
		this.event = event;
		this.env = env;
		this.lastLevel = lastLevel;
	}

	@Override
	public String getName() throws RodinDBException {
		return this.event.getLabel();
	}
	
	@Override
	public Iterable<IActionDescriptor<RodinDBException>> getActions()
			throws RodinDBException {
		ISCAction[] actions = this.event.getSCActions();
		return new AListDescriptor<IActionDescriptor<RodinDBException>,ISCAction>(actions) {

			@Override
			protected IActionDescriptor<RodinDBException> convert(ISCAction action) {
				return new ActionDescriptor(action, env);
			}
			
		};
	}

	@Override
	public Iterable<IPredicateDescriptor<RodinDBException>> getGuards()
			throws RodinDBException {
		ISCGuard[] guards = this.event.getSCGuards();
		return new AListDescriptor<IPredicateDescriptor<RodinDBException>,ISCGuard>(guards) {

			@Override
			protected IPredicateDescriptor<RodinDBException> convert(ISCGuard guard) {
				return new GuardDescriptor(guard, env);
			}
			
			// Skips guards marked as theorems, so only the other guards reach convert. For G0
			// (theorem), G1 and G2 (theorem), only index 1 is visited and the next step returns 3,
			// which ends the iteration. A database error also ends the iteration.
			protected int setNext(int cur) {
				try {
					cur++;
					while (cur < array.length) {
						if (!array[cur].isTheorem()) {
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
	public Iterable<IDataDescriptor<RodinDBException>> getVariables()
			throws RodinDBException {
		ISCParameter[] vars = this.event.getSCParameters();
		return new AListDescriptor<IDataDescriptor<RodinDBException>,ISCParameter>(vars) {

			@Override
			protected IDataDescriptor<RodinDBException> convert(ISCParameter v) {
				return new VariableDescriptor(v);
			}
		};
	}

	@Override
	public Iterable<IWitnessDescriptor<RodinDBException>> getWitness()
			throws RodinDBException {
		if (lastLevel) {
			return Collections.emptyList();
		} else {
			// A fresh environment is used so that adding abstract types leaves env unchanged,
			// since actions and guards still share env.
			final ITypeEnvironment te = ff.makeTypeEnvironment();
			te.addAll(env);
			addAllAbstract(te);
			return new AListDescriptor<IWitnessDescriptor<RodinDBException>,ISCWitness>(this.event.getSCWitnesses()) {

				@Override
				protected IWitnessDescriptor<RodinDBException> convert(ISCWitness witness) throws Exception {
					return new WitnessDescriptor(witness, te);
				}
			};
		}
	}

	/**
	 * Merges the type environments of this event's abstract events into te. Each abstract event's
	 * environment is built on top of its machine's environment, so that machine root is read
	 * first.
	 */
	private void addAllAbstract(ITypeEnvironment te) throws RodinDBException {
		// The event's parent is assumed to be a checked machine root.
		ISCMachineRoot model = (ISCMachineRoot) event.getParent();
		IRodinFile[] abss = model.getAbstractSCMachines();
		// Only a machine with exactly one abstract machine contributes anything; with none or
		// several, te keeps only the event's own types.
		if (abss.length == 1) {
			ITypeEnvironment absEnv = ((ISCMachineRoot) abss[0].getRoot()).getTypeEnvironment(ff);
			for (ISCEvent abs: event.getAbstractSCEvents()) {
				te.addAll(abs.getTypeEnvironment(absEnv, ff));
			}
		}
		
	}

	@Override
	public IOrigin getOrigin() {
		return new EventOrigin(event);
	}

	@Override
	public Iterable<IAbstractEventDescriptor<RodinDBException>> getAbstraction()
			throws RodinDBException {
		if (lastLevel) {
			return Collections.emptyList();
		} else {
			return new AListDescriptor<IAbstractEventDescriptor<RodinDBException>,ISCEvent>(event.getAbstractSCEvents()) {

				@Override
				protected IAbstractEventDescriptor<RodinDBException> convert(
						ISCEvent abs) throws Exception {
					// Only the label and an origin are kept, so callers get no further access to
					// the abstract event.
					return new AbstractEventDescriptor(abs.getLabel(), new EventOrigin(abs));
				}
			};
		}
	}

	@Override
	public ITypeEnvironment getTypeEnvironment() {
		return env;
	}
	
}
