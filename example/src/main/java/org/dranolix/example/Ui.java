/*
 * The user's part at the screen: a preference page opened on a Shell, one field set, OK pressed; and a dialog
 * answered with a name and OK. Needs an X server (Xvfb) and libgtk-3; the Display lives on the command thread.
 */
package org.dranolix.example;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class Ui {

	private Shell shell;

	Shell shell() {
		if (shell == null) {
			Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
			shell = new Shell(display);
		}
		return shell;
	}

	/** Opens the page, sets the field of the preference key to value, presses OK; returns what the page says. */
	String page(PreferencePage page, String key, String value) throws ReflectiveOperationException {
		page.createControl(shell());
		try {
			FieldEditor editor = null;
			if (page instanceof FieldEditorPreferencePage) {
				Field f = FieldEditorPreferencePage.class.getDeclaredField("fields");
				f.setAccessible(true);
				for (Object o : (List<?>) f.get(page)) {
					if (key.equals(((FieldEditor) o).getPreferenceName())) {
						editor = (FieldEditor) o;
					}
				}
			}
			if (editor == null) {
				return "no field " + key;
			}
			Control c = control((Composite) page.getControl(), editor.getLabelText(), editor instanceof BooleanFieldEditor);
			if (c instanceof Button) {
				((Button) c).setSelection(Boolean.parseBoolean(value));
				c.notifyListeners(SWT.Selection, new Event());
			} else if (c instanceof Text) {
				// typed: the editor validates on key release or on focus loss
				((Text) c).setText(value);
				c.notifyListeners(SWT.KeyUp, new Event());
				c.notifyListeners(SWT.FocusOut, new Event());
			} else {
				return "no control for " + key;
			}
			if (!page.isValid()) {
				return "not valid: " + page.getErrorMessage();
			}
			return page.performOk() ? "ok" : "not accepted";
		} finally {
			page.dispose();
			if (page.getControl() != null) {
				page.getControl().dispose();
			}
		}
	}

	/** A check box labelled text, or the text field that follows a label text. */
	private static Control control(Composite parent, String text, boolean checkBox) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control c = children[i];
			if (checkBox && c instanceof Button && text.equals(((Button) c).getText())) {
				return c;
			}
			if (!checkBox && c instanceof Label && text.equals(((Label) c).getText()) && i + 1 < children.length) {
				return children[i + 1];
			}
			if (c instanceof Composite) {
				Control found = control((Composite) c, text, checkBox);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs call; if it opens a dialog on the shell, types answer into its first text field and presses OK.
	 * Returns whether a dialog was answered.
	 */
	boolean answering(String answer, Runnable call) {
		Display display = shell().getDisplay();
		boolean[] answered = { false };
		boolean[] done = { false };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (done[0]) {
				return;
			}
			for (Shell s : display.getShells()) {
				if (s != shell && s.isVisible()) {
					Text t = first(s, Text.class, null);
					Button ok = first(s, Button.class, IDialogConstants.OK_LABEL);
					if (ok != null) {
						if (t != null) {
							t.setText(answer);
						}
						answered[0] = true;
						done[0] = true;
						ok.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
		try {
			call.run();
		} finally {
			done[0] = true;
			while (display.readAndDispatch()) {
				// drop what the call left
			}
		}
		return answered[0];
	}

	private static <T extends Control> T first(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || c instanceof Button && text.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = first((Composite) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
