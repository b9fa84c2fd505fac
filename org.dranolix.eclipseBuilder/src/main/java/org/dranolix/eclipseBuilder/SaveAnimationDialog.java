/*
 * Dialog that saves an animation: it asks for a file name (the animation's name is offered) and on
 * OK creates that file in the animation's project with an IDranoLixRoot root. The root holds the
 * animated machine ("machine") and the current value of each data of each component, one attribute
 * "<component>.<identifier>" each, as the text of its expression (what a valuation takes). The file
 * is saved and recorded in AnimationManager, so getAnimationFile(name) returns it afterwards.
 */
package org.dranolix.eclipseBuilder;

import com.talvavio.predicateB.expression.base.IExpression;

import org.dranolix.core.animation.IAnimation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinCore;
import org.rodinp.core.RodinDBException;

/**
 * Asks the name of the file where the animation is saved, and saves it.
 */
public class SaveAnimationDialog extends Dialog {

	/**
	 * Extension given to a file name typed without one.
	 */
	public static final String EXTENSION = ".dranolix";

	private final String animationName;
	private Text fileName;

	/**
	 * Constructor
	 * @param parentShell
	 * @param animationName the animation to save
	 */
	public SaveAnimationDialog(Shell parentShell, String animationName) {
		super(parentShell);
		this.animationName = animationName;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Save animation " + animationName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("File name:");
		fileName = new Text(area, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(40);
		fileName.setLayoutData(data);
		fileName.setText(animationName);
		// OK stays disabled while the name is empty.
		fileName.addModifyListener(e -> getButton(IDialogConstants.OK_ID).setEnabled(!fileName.getText().trim().isEmpty()));
		return area;
	}

	@Override
	protected void okPressed() {
		String name = fileName.getText().trim();
		try {
			save(name.contains(".") ? name : name + EXTENSION);
		} catch (RodinDBException e) {
			// Nothing is recorded, so a later save asks again.
			e.printStackTrace();
			cancelPressed();
			return;
		}
		super.okPressed();
	}

	private void save(String name) throws RodinDBException {
		IAnimation animation = AnimationManager.getDefault().getAnimation(animationName);
		IRodinProject project = RodinCore.getRodinDB().getRodinProject(animation.getProjectName());
		IRodinFile file = project.getRodinFile(name);
		file.create(IDranoLixRoot.ELEMENT_TYPE, true, null);
		IInternalElement root = file.getRoot();
		// The first model name is the animated (most concrete) machine.
		root.setAttributeValue("machine", animation.getAnimationModelNames().iterator().next(), null);
		for (String component : animation.getAnimationModelNames()) {
			writeValues(animation, component, root);
		}
		for (String component : animation.getContextNames()) {
			writeValues(animation, component, root);
		}
		file.save(null, true);
		AnimationManager.setAnimationFile(animationName, file);
	}

	private static void writeValues(IAnimation animation, String component, IInternalElement root) throws RodinDBException {
		for (String data : animation.getDataDescriptors(component)) {
			IExpression<?> value = animation.getValue(component, data);
			// A data without a value (not initialised yet) is left out.
			if (value != null)
				root.setAttributeValue(component + "." + data, value.toExpression().toString(), null);
		}
	}
}
