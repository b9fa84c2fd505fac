/*
 * Command handler for saving the current animation. If the animation already has a file, nothing
 * happens. Otherwise a SaveAnimationDialog is opened on the active shell with the animation's
 * name. The handler always returns null, whatever the dialog result.
 */
package org.dranolix.history.handlers;

import org.dranolix.core.animation.IAnimation;
import org.dranolix.eclipseBuilder.AnimationManager;
import org.dranolix.eclipseBuilder.SaveAnimationDialog;
import org.dranolix.history.Activator;
import org.dranolix.history.IAnimationHistory;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.rodinp.core.IRodinFile;

/**
 * Opens the save dialog when the current animation has no file yet.
 *
 */
public class SaveCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IAnimationHistory history = Activator.getDefault().getCurrentHistory();
		// There is no current history until one has been looked up through the activator.
		if(history==null) return null;
		IAnimation anim = history.getAnimation();
		String name = anim.getName();
		IRodinFile file = AnimationManager.getAnimationFile(name);
		if(file!=null){
			return null;
		}else{
			Shell shell = HandlerUtil.getActiveShell(event);
			// Without an active shell there is no parent for the dialog, so the command ends
			// quietly.
			if(shell==null) return null;
			SaveAnimationDialog dialog = new SaveAnimationDialog(shell,name); 
			if(dialog.open()!=Window.OK){
				return null;
			}
		}
		return null;
	}

}
