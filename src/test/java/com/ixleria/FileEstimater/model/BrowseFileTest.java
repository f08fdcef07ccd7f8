/*
 * Checks that BrowseFile's PickFile gives the approved folder's absolute path as a StringBuilder,
 * or empty text on cancel, by answering its real chooser from a Swing timer.
 */
package com.ixleria.FileEstimater.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseFileTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void pickFileGivesTheApprovedFolderOrNothing() throws Exception {
		File folder = temp.newFolder("project");
		assertEquals(folder.getAbsolutePath(), pick(chooser -> {
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		}).toString());
		assertEquals("", pick(JFileChooser::cancelSelection).toString());
	}

	// Answers the chooser from the event thread once it shows.
	private StringBuilder pick(Consumer<JFileChooser> answer) throws Exception {
		BrowseFile browseFile = new BrowseFile();
		// The timer polls every 100 ms and is started before PickFile is called, so the answer can
		// come while PickFile is still running.
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			if (browseFile.fileChooser.isShowing()) {
				// Stopping first means the answer is given only once, even if the dialog is still
				// showing at the next tick.
				timer.stop();
				answer.accept(browseFile.fileChooser);
			}
		});
		timer.start();
		return browseFile.PickFile();
	}

}
