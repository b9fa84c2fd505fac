/*
 * Creates a directory on disk from an Eclipse path.
 */
package org.dranolix.export;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class AnimationExporter {

	public void createFolder(IPath destinationPath) {
		File pathFile = new File(destinationPath.toOSString());
		// Creates only the last segment; parent folders must already exist.
		pathFile.mkdir();
	}
}
