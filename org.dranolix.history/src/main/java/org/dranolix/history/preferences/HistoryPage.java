/*
 * Preference page that edits the history size stored under Activator.HISTORY_SIZE in the plug-in's
 * preference store. Each AnimationHistory picks up changes through its property change listener
 * and shrinks itself as needed.
 */
package org.dranolix.history.preferences;

import org.dranolix.history.Activator;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page of the history size.
 *
 */
public class HistoryPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Constructor
	 */
	public HistoryPage() {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// The size the histories use while the preference is unset; without it the page shows 0
		// and "Restore Defaults" gives a size the editor rejects.
		getPreferenceStore().setDefault(Activator.HISTORY_SIZE, Activator.HISTORY_SIZE_DEFAULT);
	}
	
	@Override
	protected void createFieldEditors() {
		IntegerFieldEditor editorField = new IntegerFieldEditor(Activator.HISTORY_SIZE, "History size", getFieldEditorParent());
		// The editor rejects smaller values, so a size saved from this page is at least 5.
		editorField.setValidRange(5, Integer.MAX_VALUE);
		addField(editorField);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
