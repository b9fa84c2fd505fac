package org.dranolix.eclipseBuilder.preferences;

import org.dranolix.eclipseBuilder.AnimationManager;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the builder options. They are stored in the preference
 * store that belongs to the main plug-in class.
 */

public class BuilderPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public BuilderPreferencePage() {
		super();
		this.setPreferenceStore(AnimationManager.getDefault()
				.getPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors
	 * ()
	 */
	@Override
	protected void createFieldEditors() {
		this.addField(new BooleanFieldEditor("org.dranolix.eclipseBuilder.guardMode",
				"Strict semantic", getFieldEditorParent()));
		this.addField(new BooleanFieldEditor(
				"org.dranolix.eclipseBuilder.breakOnWrongGuard",
				"Stop the evaluation of guards at the first wrong guard",
				getFieldEditorParent()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
}
