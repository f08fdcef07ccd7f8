/*
 * Drives the real FileUpload window end to end: the class starts it once, finds its frame by
 * title, and each test locates Swing components by polling the component tree of every showing
 * window. Clicks that open modal dialogs go through invokeLater, and the test thread then finds
 * and answers those dialogs. The lock tests instead start a separate headless JVM with a chosen
 * SYSTEM_ROOT and inspect log/transport.lock once it ends.
 */
package com.ixleria.FileEstimator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUploadTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static Frame frame;

	@BeforeClass
	public static void start() throws Exception {
		FileUpload.main(new String[0]);
		// Polls up to 200 times at 100 ms, about 20 seconds, for a showing frame titled Project
		// Composition.
		for (int tries = 0; frame == null && tries < 200; tries++) {
			Thread.sleep(100);
			for (Frame shown : Frame.getFrames())
				if (shown.isShowing() && "Project Composition".equals(shown.getTitle()))
					frame = shown;
		}
		assertNotNull("the window did not open", frame);
	}

	@Test
	public void windowHasItsIconAndButtons() throws Exception {
		assertNotNull(frame.getIconImage());
		assertNotNull(find(JButton.class, button -> "Browse".equals(button.getText())));
		assertNotNull(find(JButton.class, button -> "Generate Report".equals(button.getText())));
	}

	@Test
	public void secondStartLeavesTheFirstLockHeld() throws Exception {
		System.gc();
		Thread.sleep(500);
		startHeadless(System.getenv("SYSTEM_ROOT"));
		// If SYSTEM_ROOT is unset, getenv gives null and new File(null, child) resolves the lock
		// path relative to the working directory.
		File lock = new File(System.getenv("SYSTEM_ROOT"), "log/transport.lock");
		try (RandomAccessFile file = new RandomAccessFile(lock, "rw")) {
			// tryLock throws OverlappingFileLockException only when this same JVM already holds a
			// lock on the file, so reaching fail means the window started in start() no longer
			// holds it.
			file.getChannel().tryLock();
			fail("the first copy no longer holds " + lock);
		} catch (OverlappingFileLockException held) {
		}
	}

	@Test
	public void startMakesAMissingLockFolder() throws Exception {
		File root = temp.newFolder("root");
		// The fresh root has no log folder, so the lock file existing afterwards shows the child
		// created it.
		startHeadless(root.getPath());
		assertTrue(new File(root, "log/transport.lock").exists());
	}

	@Test
	public void emptyFolderIsRefused() throws Exception {
		// The predicate accepts any JTextField, so this takes the first one found in component
		// order.
		JTextField folderPath = find(JTextField.class, field -> true);
		SwingUtilities.invokeAndWait(() -> folderPath.setText(""));
		JButton generate = find(JButton.class, button -> "Generate Report".equals(button.getText()));
		// invokeLater is used because the click opens a modal message dialog; invokeAndWait would
		// leave the test thread waiting until that dialog closed, so it could never close it.
		SwingUtilities.invokeLater(generate::doClick);
		close(find(JOptionPane.class, pane -> "Please select project Folder".equals(pane.getMessage())));
		// Polls up to 50 times at 100 ms for the button to be enabled again after the dialog is
		// answered.
		for (int tries = 0; !generate.isEnabled() && tries < 50; tries++)
			Thread.sleep(100);
		assertTrue(generate.isEnabled());
	}

	@Test
	public void generateReportSavesTheFolderComposition() throws Exception {
		// Files are readme.txt 5 bytes, src/notes.txt 3 bytes and src/Main.JAVA 2048 bytes, so the
		// total of 2056 bytes shows as 2 KB.
		File project = temp.newFolder("project");
		Files.write(new File(project, "readme.txt").toPath(), "hello".getBytes());
		new File(project, "src").mkdir();
		Files.write(new File(project, "src/notes.txt").toPath(), "abc".getBytes());
		Files.write(new File(project, "src/Main.JAVA").toPath(), new byte[2048]);
		// The name has no .xlsx, so the workbook is expected at report.xlsx.
		File report = new File(temp.newFolder("out"), "report");

		JTextField folderPath = find(JTextField.class, field -> true);
		SwingUtilities.invokeAndWait(() -> folderPath.setText(project.getPath()));
		SwingUtilities.invokeLater(find(JButton.class, button -> "Generate Report".equals(button.getText()))::doClick);
		// Waits for the save chooser that the click opens, then answers it on the event thread.
		JFileChooser chooser = find(JFileChooser.class, shown -> true);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(report);
			chooser.approveSelection();
		});
		close(find(JOptionPane.class, pane -> "Saved Report Successfully".equals(pane.getMessage())));

		try (XSSFWorkbook workbook = new XSSFWorkbook(new File(report.getPath() + ".xlsx"))) {
			XSSFSheet sheet = workbook.getSheet("Project Composition");
			// Row 2 column 1 holds the folder path and row 3 the total size; extension rows start
			// at row 6.
			assertEquals(project.getPath(), sheet.getRow(2).getCell(1).getStringCellValue());
			assertEquals("2 KB", sheet.getRow(3).getCell(1).getStringCellValue());
			Map<String, String> rows = new HashMap<>();
			// Rows are keyed by pattern, so the check does not depend on the order in which
			// extensions are written.
			for (int rowNum = 6; rowNum <= sheet.getLastRowNum(); rowNum++) {
				Row row = sheet.getRow(rowNum);
				rows.put(row.getCell(0).getStringCellValue(), (int) row.getCell(1).getNumericCellValue() + " files, "
						+ row.getCell(2).getStringCellValue());
			}
			Map<String, String> expected = new HashMap<>();
			// The two txt files add up to 5 + 3 = 8 bytes; Main.JAVA is expected under the
			// lower-case *.java row.
			expected.put("*.txt", "2 files, 8 B");
			expected.put("*.java", "1 files, 2 KB");
			assertEquals(expected, rows);
			assertEquals(1, sheet.getDrawingPatriarch().getShapes().size());
		}
	}

	// Starts FileUpload in a headless JVM with this SYSTEM_ROOT and waits for it to end.
	private static void startHeadless(String systemRoot) throws Exception {
		// The child uses this JVM's java binary and classpath, with headless AWT, to run
		// FileUpload's main without a display.
		ProcessBuilder start = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), FileUpload.class.getName());
		// With a null root, the child keeps whatever SYSTEM_ROOT this process has.
		if (systemRoot != null)
			start.environment().put("SYSTEM_ROOT", systemRoot);
		Process other = start.inheritIO().start();
		// A child still running after 60 seconds is killed, so the test cannot hang on it.
		if (!other.waitFor(60, TimeUnit.SECONDS))
			other.destroyForcibly();
	}

	private static void close(JOptionPane pane) throws Exception {
		// Setting the value on the event thread closes a dialog opened by JOptionPane's show
		// methods.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
	}

	// Waits until a showing window holds a matching component.
	private static <T extends Component> T find(Class<T> type, Predicate<T> test) {
		// Tries 200 times with 100 ms sleeps, about 20 seconds, before failing with an
		// AssertionError.
		for (int tries = 0; tries < 200; tries++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type, test) : null;
				if (found != null)
					return found;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Interruption is rethrown unchecked, so callers need not declare it.
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			// The search is depth first: a matching child wins before its descendants are
			// searched, and the first match in component order is returned.
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

}
