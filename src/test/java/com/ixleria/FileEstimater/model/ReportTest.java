/*
 * Checks several helpers: a missing folder yields an empty report, report names get an .xlsx
 * suffix unless they already end in it in any case, sizes format readably, and printMap writes one
 * line per entry in map order.
 */
package com.ixleria.FileEstimater.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void missingFolderGivesAnEmptyReport() throws Exception {
		String missing = temp.getRoot().getPath() + "/missing";
		assertTrue(new FolderReader().filterReport(missing).isEmpty());
	}

	@Test
	public void reportNameGetsAnExcelExtension() {
		ExcelWriter writer = new ExcelWriter();
		assertEquals("/tmp/report.XLSX", writer.verifyExcelFileName("/tmp/report.XLSX"));
		// The .txt and .xls names are kept whole and extended, so only an existing xlsx suffix
		// stops the append.
		assertEquals("/tmp/report.txt.xlsx", writer.verifyExcelFileName("/tmp/report.txt"));
		assertEquals("/tmp/report.xls.xlsx", writer.verifyExcelFileName("/tmp/report.xls"));
	}

	@Test
	public void sizesAreReadable() {
		assertEquals("0 B", Convertor.readableFileSize(0));
		// 3 * 1024 * 1024 divides twice to exactly 3, so no fraction shows and the unit is MB.
		assertEquals("3 MB", Convertor.readableFileSize(3L * 1024 * 1024));
	}

	@Test
	public void printMapPrintsEachExtension() {
		Map<String, Integer> map = new LinkedHashMap<>();
		map.put("txt", 2);
		map.put("java", 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is swapped for an autoflushing buffer, and the finally restores it even if
		// printMap throws.
		System.setOut(new PrintStream(out, true));
		try {
			new FolderReader().printMap(map);
		} finally {
			System.setOut(console);
		}
		assertEquals("Extension : txt ===> Count : 2" + System.lineSeparator()
				+ "Extension : java ===> Count : 1" + System.lineSeparator(), out.toString());
	}

}
