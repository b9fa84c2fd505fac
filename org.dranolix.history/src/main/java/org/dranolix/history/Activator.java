/*
 * Plug-in activator that keeps one AnimationHistory per animation name and tracks which of them is
 * current. getAnimationHistory creates histories lazily from the animation manager and caches them
 * by name. They are dropped when the manager reports that the animation was removed. Each lookup
 * makes the returned history current and tells every IHistoryManagerListener the old and new
 * history, which is how the source provider learns to publish it. The class also offers the shared
 * instance, the image registry and the status and log helpers used across the plug-in.
 */
package org.dranolix.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.eclipseBuilder.AnimationManager;
import org.dranolix.eclipseBuilder.IAnimationManagerListener;
import org.dranolix.history.views.AnimationHistory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * We create a {@link AnimationHistory} for each animation. 
 * This is useful to know if we can advance current animation (canAdvance) for example.
 * We also have {@link AbstractSourceProvider} which is fired when the current animation change.
 * 
 */
public class Activator extends AbstractUIPlugin  implements IAnimationManagerListener {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "org.dranolix.history";

	/**
	 * The history size string id
	 */
	public static final String HISTORY_SIZE = "org.dranolix.history.history_size";
	
	/**
	 * Plug-in relative path of the current-step icon, also used as its key in the image registry.
	 */
	public static final String CURRENT_STEP_ICON = "icons/currentStep.png";
	
	/**
	 * Used when the history size preference has no value; the preference page accepts only values
	 * from 5 upward.
	 */
	public static final int HISTORY_SIZE_DEFAULT = 1000;
	
	/**
	 * Histories cached by animation name; an entry is created on first lookup and removed in
	 * animationRemoved.
	 */
	private final Map<String,AnimationHistory> animationHistories = new HashMap<String, AnimationHistory>();
	
	/**
	 * Listeners are notified in registration order; a listener added twice is notified twice.
	 */
	private final List<IHistoryManagerListener> historyManagerListeners = new ArrayList<IHistoryManagerListener>();
	
	// The shared instance
	private static Activator plugin;
	
	/**
	 * Null until the first getAnimationHistory call.
	 */
	private AnimationHistory currentHistory;
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns this instance only between start and stop.
		plugin = this;
		AnimationManager.addAnimationManagerListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		AnimationManager.removeAnimationManagerListener(this);
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Write a status in the eclipse log
	 * @param aCode
	 * @param aMessage
	 * @param anException
	 */
	public static void logError(int aCode, String aMessage, Throwable anException) {
		getDefault().getLog().log(
				createErrorStatus(aCode, aMessage, anException));
	}

	/**
	 * Helper method to create an error status.
	 * @param aCode
	 * @param aMessage
	 * @param exception
	 * @return the error status
	 */

	public static IStatus createErrorStatus(int aCode, String aMessage,
			Throwable exception) {
		return createStatus(IStatus.ERROR, aCode, aMessage, exception);
	}

	/**
	 * Helper method to create a status.
	 * 
	 * @param severity severity of the status (ERROR, WARNING, INFO, OK, CANCEL)
	 * @param aCode specific exception code to identify the warning/error 
	 * @param aMessage Short message of the exception. If null, default message "No message." is printed
	 * @param exception exception if there is one. Details of the exception message will be printed. 
	 * @return new status
	 */
	public static IStatus createStatus(int severity, int aCode, String aMessage,
			Throwable exception) {
		// A null message is replaced by "No message." so the status always has text.
		return new Status(severity, PLUGIN_ID, aCode, (aMessage != null ? aMessage
				: "No message."), exception);
	}

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
          super.initializeImageRegistry(reg);
          // The descriptor is registered under its own path, so getImage(CURRENT_STEP_ICON)
          // returns the image created from it.
          reg.put(CURRENT_STEP_ICON, getImageDescriptor(CURRENT_STEP_ICON));
    }
    
    public Image getImage(String name){

      // Returns null for a name that was never put in the registry.
      return getImageRegistry().get(name);
     }

	/**
	 * Return the animation history for a model
	 * @param animationName
	 * @return the history, or null if there is no such animation
	 */
	public AnimationHistory getAnimationHistory(String animationName) {
		// Cache hit first; the animation manager is asked only on a miss.
		AnimationHistory result = animationHistories.get(animationName);
		if(result==null){
			// A history is built only if the manager knows the name; otherwise result stays null
			// and nothing is cached.
			IAnimation animation = AnimationManager.getDefault().getAnimation(animationName);
			if(animation!=null){
				result = new AnimationHistory(animation);
				animationHistories.put(animationName,result);
			}
		}
		// This fires on every call, hit or miss. The returned history, even null, becomes current,
		// and listeners are told even when it was already current.
		fireHistoryChange(result);
		return result;
	}

	private void fireHistoryChange(AnimationHistory newHistory) {
		// Each listener receives the previous current history as oldHistory. currentHistory
		// changes only after all listeners have run, so getCurrentHistory still returns the old
		// one during notification.
		for(IHistoryManagerListener listener : historyManagerListeners)
			listener.historyChange(currentHistory,newHistory);
		currentHistory = newHistory;
	}

	@Override
	public void animationRemoved(String animationName) {
		// Only the cache entry is removed; if this was the current history, currentHistory still
		// refers to it.
		animationHistories.remove(animationName);
	}

	@Override
	public void animationCreated(String animationName) {
	}

	/**
	 * Add an {@link IHistoryManagerListener}
	 * @param listener
	 */
	public void addHistoryManagerListener(IHistoryManagerListener listener) {
		historyManagerListeners.add(listener);
	}

	public void removeHistoryManagerListener(IHistoryManagerListener listener) {
		historyManagerListeners.remove(listener);
	}

	/**
	 * The current history
	 * @return the current history
	 */
	public IAnimationHistory getCurrentHistory() {
		return currentHistory;
	}

}
