/*
 * Keeps a registry of animations by name, builds each one once through AnimationBuilder and shares
 * it among clients until the registry drops it. A successful build runs the contributors loaded at
 * start, notifies listeners, and records every machine and context the machine reaches. As a Rodin
 * change listener, it matches changed roots against those records and pushes the new machine or
 * context into the owning animation. All registries are static and are not cleared by stop.
 */
package org.dranolix.eclipseBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dranolix.core.animation.AnimationBuilder;
import org.dranolix.core.animation.IAnimation;
import org.dranolix.core.animation.IAnimationClient;
import org.dranolix.core.result.commun.BuilderResult;
import org.dranolix.core.result.commun.IBuilderResultVisitor;
import org.dranolix.eclipseBuilder.descriptor.ContextDescriptor;
import org.dranolix.eclipseBuilder.descriptor.ModelDescriptor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.gallavan.core.IEventBRoot;
import org.gallavan.core.ISCContextRoot;
import org.gallavan.core.ISCExtendsContext;
import org.gallavan.core.ISCMachineRoot;
import org.gallavan.core.ISCSeesContext;
import org.osgi.framework.BundleContext;
import org.rodinp.core.ElementChangedEvent;
import org.rodinp.core.IElementChangedListener;
import org.rodinp.core.IElementType;
import org.rodinp.core.IRodinDB;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinElementDelta;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

/**
 * The plugin class for the dranolix Eclipse plugin.
 */
public class AnimationManager extends AbstractUIPlugin implements IElementChangedListener {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.dranolix.eclipseBuilder";
	
	// Debug option ID for loader phase 1.
	private static final String LOADER_PHASE1_TRACE = PLUGIN_ID + "/debug/loader/phase1";
	/**
	 * Extension point name, relative to PLUGIN_ID, scanned by initContributor.
	 */
	private static final String BUILDER_ID="AnimationBuilderContributor";
	/**
	 * Filled at start and run after every successful build; as a HashSet, contributors run in no
	 * fixed order.
	 */
	private static final Set<IBuilderContributor> contributors=new HashSet<IBuilderContributor>();
	/**
	 * Told of every creation and removal; nothing here ever removes a listener.
	 */
	private static final Set<IAnimationManagerListener> listeners=new HashSet<IAnimationManagerListener>();
	
	/**
	 * Preference keys read at each build: the first sets AnimationBuilder.guard_strict, the second
	 * is passed to buildAnimation.
	 */
	public static final String GUARD_MODE="org.dranolix.eclipseBuilder.guardMode";
	public static final String BREAK_ON_WRONG_GUARD="org.dranolix.eclipseBuilder.breakOnWrongGuard";
	
	/**
	 * Configure debug options.
	 */
	private void configureDebugOptions() {
		if (!isDebugging()) return;
		String option;
		option = Platform.getDebugOption(LOADER_PHASE1_TRACE);
		if (option != null) System.out.println("coucou");
		}

	
	// The animations indexed by their name.
	private static Map<String,IAnimation> animations = Collections.synchronizedMap(new HashMap<String,IAnimation>());
	/**
	 * Maps each animation name to every machine and context its machine reaches; elementChanged
	 * uses it to find the animation a changed root belongs to.
	 */
	private static Map<String,Set<IEventBRoot>> refComponent=Collections.synchronizedMap(new HashMap<String,Set<IEventBRoot>>());
	private static Map<String,IRodinFile> animationFile=new HashMap<String, IRodinFile>();
	
	// The shared instance.
	private static AnimationManager plugin;
	
	public AnimationManager() {
		super();
		// Registered in the constructor, so each instance listens to Rodin changes; stop
		// unregisters it.
		RodinCore.addElementChangedListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must be set before any build, since buildAnimation reads preferences through getDefault.
		plugin = this;
		configureDebugOptions();
		initContributor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		RodinCore.removeElementChangedListener(this);
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * @return the instance of this plugin.
	 */
	public static AnimationManager getDefault() {
		return plugin;
	}
	
	/**
	 * Initialize an animation.
	 * This method creates a new animation or returns the existing one depending on the name.
	 * 
	 * @param animationName The name of the animation
	 * @param client The client that want to register
	 * @param machineBase  the static checked machine
	 */
	public static BuilderResult<RodinDBException, IBuilderResultVisitor> getAnimation( 
			String animationName, IAnimationClient client, ISCMachineRoot machineBase, int minInt, int maxInt) {
		return getAnimation(animationName, client, machineBase, "",  minInt, maxInt);
		
	}
	
	public static BuilderResult<RodinDBException, IBuilderResultVisitor> getAnimation( 
			String animationName, IAnimationClient client, ISCMachineRoot machineBase, String lastComponent, int minInt, int maxInt) {
		BuilderResult<RodinDBException, IBuilderResultVisitor> res;
		// A cached animation is reused as is, so machineBase, lastComponent and the integer bounds
		// are ignored and a later request with other bounds still gets the first build.
		IAnimation anim=animations.get( animationName);
		
		if ( anim != null) {
			res=new BuilderResult<RodinDBException, IBuilderResultVisitor>(false);
			res.setAnimation(anim);
		}
		 else { //prepare the model and create the animation
			res=buildAnimation( animationName, client, machineBase, lastComponent, minInt, maxInt);
		 }
		// The client is attached only when the result reports success, so a failed build leaves no
		// client registered.
		if (res.isSuccess()) {
			anim=res.getAnimation();
			anim.addClient(client);
		}
		
		return res;
	}
	
	private static void addContribution( IAnimation anim, BuilderResult<RodinDBException, IBuilderResultVisitor> res, 
			ISCMachineRoot machine) {
		for(IBuilderContributor c : contributors) {
			try {
				// Any Throwable is printed and swallowed, so one failing contributor neither stops
				// the others nor fails the build.
				c.contribute(anim, res, machine);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds a new animation for the given machine and registers it.
	 */
	private static BuilderResult<RodinDBException, IBuilderResultVisitor> buildAnimation(
			String animationName, IAnimationClient client,
			ISCMachineRoot machineBase, String lastComponent, int minInt, int maxInt) {
		BuilderResult<RodinDBException, IBuilderResultVisitor> result=new BuilderResult<RodinDBException, IBuilderResultVisitor>(true);
		try {
			// guard_strict is static, so this value also stays in force for later builds until the
			// next one resets it.
			AnimationBuilder.guard_strict=getDefault().getPreferenceStore().getBoolean(GUARD_MODE);
			AnimationBuilder.buildAnimation(animationName, machineBase.getRodinProject().getElementName(), new ModelDescriptor(machineBase,lastComponent), 
					result, getDefault().getPreferenceStore().getBoolean(BREAK_ON_WRONG_GUARD), minInt, maxInt);
		} catch (RodinDBException e) {
			// Database errors go into the result instead of reaching the caller.
			result.addException(e);
		}
		if (result.isSuccess()) {
			IAnimation ani=result.getAnimation();
			// Registered before contributors and listeners run, so they can already look it up by
			// name.
			animations.put(animationName, ani);
			addContribution(ani, result, machineBase);
			AnimationManager.fireCreateAnimation(animationName);
			try {
				// If collecting components fails, the animation stays registered but has no
				// refComponent entry, so later model changes are not pushed to it.
				AnimationManager.addReferredMachine(machineBase, animationName);
			} catch (RodinDBException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Records all components referred by the machine for the given animation.
	 */
	private static void addReferredMachine(ISCMachineRoot machineBase,
			String animationName) throws RodinDBException {
		Set<IEventBRoot> components =new HashSet<IEventBRoot>();
		fillAllReferredMachine(machineBase, components);
		refComponent.put(animationName, components);
	}

	/**
	 * A depth-first search to fill all components referred from AbstractMachine, Context (sees, extends)
	 */
	private static void fillAllReferredMachine(IEventBRoot file,
			Set<IEventBRoot> components) throws RodinDBException {
		// Added before recursing; the set absorbs roots reached by several paths, e.g. a context
		// seen by both a machine and its abstract machine is stored once.
		components.add(file);
		if (file instanceof ISCMachineRoot) {
			ISCMachineRoot machineFile=(ISCMachineRoot)file;
			for (IRodinFile abs : machineFile.getAbstractSCMachines()) {
				fillAllReferredMachine((ISCMachineRoot)abs.getRoot(),components);
			}
			for(ISCSeesContext ctx :machineFile.getSCSeesClauses() ) {
				fillAllReferredMachine(ctx.getSeenSCContext(),components);
			}
		}
		else if (file instanceof ISCContextRoot) {
			ISCContextRoot ctx=(ISCContextRoot)file;
			for (ISCExtendsContext c : ctx.getSCExtendsClauses()) {
				// Contexts follow only their extends clauses; other root types are added but not
				// walked.
				fillAllReferredMachine(c.getAbstractSCContext(),components);
			}
		}
	}

	private static void fireCreateAnimation(String animationName) {
		for(IAnimationManagerListener l:listeners) {
			l.animationCreated(animationName);
		}
	}

	/**
	 * Remove client for animName.
	 * 
	 * @param animationName The name of the animation
	 * @param client The client to remove
	 */
	public static void removeClient(String animationName, IAnimationClient client) {
		IAnimation animation;
		animation=animations.get(animationName);
		if (animation != null) {
			animation.removeClient(client);
			// Once isStandAlone reports true, the animation is shut down and dropped from both
			// maps before listeners hear of it, so a later getAnimation builds a new one; an
			// unknown name does nothing.
			if (animation.isStandAlone()) { //animation for this animName is now outdated.
				animation.shutdown();
				animations.remove(animationName);
				refComponent.remove(animationName);
				for (IAnimationManagerListener cl: listeners) {
					cl.animationRemoved(animationName);
				}
			}
		}

	}

	


	/**
	 * {@inheritDoc}
	 */
	public void elementChanged(ElementChangedEvent event) {
		IRodinElementDelta d = event.getDelta();
		try {
			// RodinDBException is printed, not thrown, so nothing propagates back into the Rodin
			// notification.
			processDelta(d);
		} catch (RodinDBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param d
	 *            The RodinElement delta
	 * @throws RodinDBException
	 */
	private void processDelta(IRodinElementDelta d) throws RodinDBException {
		IRodinElement e = d.getElement();
		IElementType<? extends IRodinElement> elementType = e.getElementType();
		// Database, project and file deltas are containers: only their affected children are visited,
		// and any other element is handled below without descending into its children.
		if (elementType.equals(IRodinDB.ELEMENT_TYPE) || elementType.equals(IRodinProject.ELEMENT_TYPE)
				|| elementType.equals(IRodinFile.ELEMENT_TYPE)) {
			for(IRodinElementDelta de : d.getAffectedChildren()) {
				processDelta(de);
			}
			return;
		}
		// Elements not recorded for any animation are ignored.
		String animationName=getReferringAnimation(e);
		if (animationName==null)
			return;
		
		// Acts only when the F_CONTENT flag is set: a machine root is resynchronized keeping the
		// animation's current last component, a context root through a ContextDescriptor.
		if ( (d.getFlags() & IRodinElementDelta.F_CONTENT) != 0) {
			if (elementType.equals(ISCMachineRoot.ELEMENT_TYPE) ) {
				IAnimation an=animations.get(animationName);
				an.synchronizeModel(new ModelDescriptor((ISCMachineRoot) e,an.getLastComponent()));
				
			}
			if (elementType.equals(ISCContextRoot.ELEMENT_TYPE) ) {
				animations.get(animationName).synchronizeContext(new ContextDescriptor( (ISCContextRoot) e));
			}
		}
		}

	/**
	 * Returns the name of the animation that refers to the given element, or null.
	 * @param e
	 * @return String the animName of e
	 */
	private String getReferringAnimation(IRodinElement e) {
		// Returns the first name in map iteration order, so when several animations share a
		// component only one of them is resynchronized.
		synchronized (refComponent) {
			for(Map.Entry<String, Set<IEventBRoot>> en : refComponent.entrySet()) {
				if (en.getValue().contains(e)) {
					return en.getKey();
				}
			}
		}
		return null;
	}
	
	private void initContributor() {
		IExtensionRegistry registry=Platform.getExtensionRegistry();
		// Each contribution's class attribute is instantiated; objects not implementing
		// IBuilderContributor are dropped and creation errors are printed and skipped.
		IConfigurationElement[] elements=registry.getConfigurationElementsFor(PLUGIN_ID, BUILDER_ID );
		for(IConfigurationElement element : elements) {
			try {
				Object obj=element.createExecutableExtension("class");
				if (obj!=null && obj instanceof IBuilderContributor) {
					contributors.add( (IBuilderContributor) obj);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
		}
		return;
	}
	
	public Object[] getAnimationList() {
		// Returns a new array of the names registered at the time of the call.
		return animations.keySet().toArray();
	}

	public IAnimation getAnimation(String animationName) {
		return animations.get(animationName);
	}

	public static void addAnimationManagerListener(IAnimationManagerListener listener) {
		listeners.add(listener);
	}

	public static void removeAnimationManagerListener(IAnimationManagerListener listener) {
		listeners.remove(listener);
	}
	

	/**
	 * Attaches to an existing animation only; unlike getAnimation it never builds one, and unknown
	 * names are ignored.
	 */
	public static void addLightweightClient(String animationName, IAnimationClient client) {
		IAnimation animation;
		animation=animations.get(animationName);
		if (animation != null) {
			animation.addLightweightClient(client);
		}

	}

	/**
	 * Same lookup as addLightweightClient, but attaches a full client.
	 */
	public static void addClient(String animationName, IAnimationClient client) {
		IAnimation animation;
		animation=animations.get(animationName);
		if (animation != null) {
			animation.addClient(client);
		}

	}

	public static IRodinFile getAnimationFile(String name) {
		return animationFile.get(name);
	}

	/**
	 * Records the file an animation was saved to (see SaveAnimationDialog).
	 */
	public static void setAnimationFile(String name, IRodinFile file) {
		animationFile.put(name, file);
	}

}
