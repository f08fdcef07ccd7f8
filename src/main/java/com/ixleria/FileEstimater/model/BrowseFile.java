/*
 * Shows a folder-only chooser and returns the chosen folder's absolute path in a StringBuilder,
 * which is left empty when the dialog is cancelled or closed.
 */
package com.ixleria.FileEstimater.model;

import java.io.File;

import javax.swing.JFileChooser;

public class BrowseFile {

	JFileChooser fileChooser = new JFileChooser();

	public StringBuilder PickFile() throws Exception {
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		StringBuilder filePath = new StringBuilder();

		int userSelection = fileChooser.showOpenDialog(null);
		if (userSelection == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			filePath.append(file.getAbsolutePath());
		}

		return filePath;
	}

}
