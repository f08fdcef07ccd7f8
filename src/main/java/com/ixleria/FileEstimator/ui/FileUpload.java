/*
 * Swing front end that lets a user pick a project folder and save its file-type report as an Excel
 * workbook. main refuses a second running copy by using an OS file lock, then shows the frame.
 * Browse fills the path field through BrowseFile. Generate Report disables the controls and scans
 * the folder with FolderReader on a background thread. It then asks where to save, hands the
 * result to ExcelWriter, and re-enables the controls at the end. The static lock field keeps the
 * lock held for the whole run.
 */
package com.ixleria.FileEstimator.ui;

import com.google.common.collect.Multimap;
import com.ixleria.FileEstimater.model.BrowseFile;
import com.ixleria.FileEstimater.model.ExcelWriter;
import com.ixleria.FileEstimater.model.FolderReader;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class FileUpload extends JFrame {

	static final Logger logger = Logger.getLogger(FileUpload.class);
	private JPanel contentPane;
	private JTextField folderPath;
	// Held while the program runs, so the lock is not released.
	private static FileLock instanceLock;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The lock check and the frame construction both run on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {

					// Ensures this program runs only one time.
					try {
						// The lock file sits under the directory named by the SYSTEM_ROOT
						// environment variable; any failure in this block, including creating the
						// file, shows the already-running warning and ends the program.
						File lockFile = new File(System.getenv("SYSTEM_ROOT"), "log/transport.lock");
						lockFile.getParentFile().mkdirs();
						// Opening and closing a FileOutputStream creates the file, if it is
						// missing, before it is locked.
						new FileOutputStream(lockFile).close();

						FileChannel lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();

						// tryLock returns null instead of waiting when another process holds the
						// lock.
						instanceLock = lockChannel.tryLock();

						if (instanceLock == null) {
							throw new Exception("Unable to obtain lock");
						}

						FileUpload frame = new FileUpload();
						frame.setVisible(true);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, "Application is already running.", "Warning",
								JOptionPane.WARNING_MESSAGE);
						logger.error(e.getMessage());
						e.printStackTrace();
						System.exit(0);
					}

				} catch (Exception e) {
					logger.error(e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public FileUpload() {
		setForeground(Color.WHITE);
		setFont(new Font("Times New Roman", Font.PLAIN, 12));
		setDefaultLookAndFeelDecorated(true);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit()
				.getImage(FileUpload.class.getResource("/com/ixleria/FileEstimator/icons/codelogo.png")));
		setTitle("Project Composition");
		// Closing the window exits the JVM, which also releases the file lock.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 498, 191);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, each component is placed by the absolute bounds set below, so the
		// fixed window size must fit them.
		contentPane.setLayout(null);

		JLabel lblFolderPath = new JLabel("Folder Path");
		lblFolderPath.setFont(new Font("Times New Roman", Font.PLAIN, 13));
		lblFolderPath.setBounds(66, 46, 70, 14);
		contentPane.add(lblFolderPath);

		folderPath = new JTextField();
		folderPath.setBounds(146, 43, 196, 20);
		contentPane.add(folderPath);
		folderPath.setColumns(10);

		JButton browseButton = new JButton("Browse");
		browseButton.setFont(new Font("Times New Roman", Font.PLAIN, 13));
		browseButton.setBounds(352, 42, 89, 23);
		contentPane.add(browseButton);

		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BrowseFile browseFile = new BrowseFile();
				StringBuilder filePath;

				try {
					// A cancelled chooser returns an empty builder, which clears the text field.
					filePath = browseFile.PickFile();

					folderPath.setText(filePath.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		JButton btnGenerateReport = new JButton("Generate Report");
		btnGenerateReport.setFont(new Font("Times New Roman", Font.PLAIN, 13));
		btnGenerateReport.setBounds(193, 86, 137, 23);
		contentPane.add(btnGenerateReport);

		JLabel lblCopyright = new JLabel("  Copyright  \u00a9 2019 SAMPLE SOFT");
		lblCopyright.setFont(new Font("Times New Roman", Font.PLAIN, 10));
		lblCopyright.setBounds(172, 131, 177, 14);
		contentPane.add(lblCopyright);

		btnGenerateReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Controls are disabled first so a second report cannot start while one runs; both
				// branches below re-enable them.
				folderPath.setEnabled(false);
				btnGenerateReport.setEnabled(false);
				browseButton.setEnabled(false);

				boolean validation = true;

				// Only blank text is rejected here; a path that does not exist reaches
				// FolderReader, which prints the error and returns an empty map, so the saved
				// report has no extension rows.
				if (folderPath.getText().trim().equals("")) {
					JOptionPane.showMessageDialog(null, "Please select project Folder");
					validation = false;
				}

				if (validation) {
					ImageIcon loader = new ImageIcon(
							FileUpload.class.getResource("/com/ixleria/FileEstimator/icons/loader.gif"));
					btnGenerateReport.setIcon(loader);

					// The scan runs off the event thread so the window stays responsive while the
					// loader icon shows.
					Thread t = new Thread() {
						public void run() {

							try {
								Multimap<String, Integer> resultMap = new FolderReader()
										.filterReport(folderPath.getText());

								// A new, never-shown frame serves only as the parent of the save
								// dialog.
								JFrame parentFrame = new JFrame();
								JFileChooser fileChooser = new JFileChooser();
								fileChooser.setDialogTitle("Save Report");

								int userSelection = fileChooser.showSaveDialog(parentFrame);

								FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel files", "xls",
										"excel");
								fileChooser.addChoosableFileFilter(filter);

								if (userSelection == JFileChooser.APPROVE_OPTION) {
									File fileToSave = fileChooser.getSelectedFile();
									try {
										// write adds .xlsx when it is missing, and the log line
										// recomputes the same name so it records the file actually
										// written.
										new ExcelWriter().write(fileToSave.getAbsolutePath(), resultMap,
												folderPath.getText());
										logger.info("Generated Report : "
												+ new ExcelWriter().verifyExcelFileName(fileToSave.getAbsolutePath()));
										JOptionPane.showMessageDialog(null, "Saved Report Successfully");
									} catch (IOException e1) {
										e1.printStackTrace();
										JOptionPane.showMessageDialog(null, e1.getMessage());
									} catch (Exception e1) {
										e1.printStackTrace();
										JOptionPane.showMessageDialog(null, e1.getMessage());
									}

								}
							} catch (Exception e2) {
								e2.printStackTrace();
								JOptionPane.showMessageDialog(null, e2.getMessage());
							} finally {

								// Runs after success, cancel or a caught error, so the window is
								// ready for another report.
								folderPath.setEnabled(true);
								btnGenerateReport.setEnabled(true);
								browseButton.setEnabled(true);
								btnGenerateReport.setIcon(null);

							}

							folderPath.setText("");
						}
					};

					t.start();
				} else {
					folderPath.setEnabled(true);
					browseButton.setEnabled(true);
					btnGenerateReport.setEnabled(true);
				}

			}
		});

	}
}
