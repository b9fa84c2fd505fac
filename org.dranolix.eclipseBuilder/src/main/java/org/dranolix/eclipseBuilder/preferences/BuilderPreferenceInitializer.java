/*
 * Registers default values for the builder's two flags in the animation plugin's preference store:
 * guard mode on and break-on-wrong-guard off.
 */
package org.dranolix.eclipseBuilder.preferences;

import org.dranolix.eclipseBuilder.AnimationManager;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class BuilderPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = AnimationManager.getDefault()
				.getPreferenceStore();
		// Defaults apply only while the user has not stored a value of their own.
		store.setDefault("org.dranolix.eclipseBuilder.guardMode", true);
		store.setDefault("org.dranolix.eclipseBuilder.breakOnWrongGuard", false);
	}

}
