/*
 * Builds a one-sheet XLSX report from a per-extension multimap and saves it to disk. write embeds
 * a bundled PNG to the right of the table and writes a bold header row. It then writes one row per
 * extension with its file count and size. Last, it fills the date, project path and summed size
 * into rows above the table, because the total is only known after the loop. verifyExcelFileName
 * supplies the final file name, and the caller uses it again to log the same path that write saved
 * to.
 */
package com.ixleria.FileEstimater.model;

import com.google.common.collect.Multimap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriter {

	/**
	 * Expects each key's values, in insertion order, to be [file count, total bytes], as
	 * FolderReader.filterReport puts them; fewer than two values makes the index reads below
	 * throw. It returns true whenever it finishes, since failures surface as exceptions.
	 */
	public boolean write(String path, Multimap<String, Integer> map, String folderPath)
			throws IOException, NullPointerException, URISyntaxException {
		System.out.println("Start Creating excel");

		XSSFWorkbook workbook = new XSSFWorkbook();

		XSSFSheet sheet = workbook.createSheet("Project Composition");

		InputStream inputStream = ExcelWriter.class.getResourceAsStream("/com/ixleria/FileEstimator/icons/codelogo.png");
		byte[] bytes = IOUtils.toByteArray(inputStream);
		int pictureIdx = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);
		inputStream.close();

		CreationHelper helper = workbook.getCreationHelper();

		// Create the drawing patriarch. This is the top level container for all
		// shapes.
		Drawing drawing = sheet.createDrawingPatriarch();

		// add a picture shape
		ClientAnchor anchor = helper.createClientAnchor();
		// set top-left corner of the picture,
		// subsequent call of Picture#resize() will operate relative to it
		anchor.setCol1(8);
		anchor.setRow1(1);
		Picture pict = drawing.createPicture(anchor, pictureIdx);

		// auto-size picture relative to its top-left corner
		pict.resize();

		// Rows 1 to 3 are kept free for the summary written after the loop, so the table header
		// goes on row 5 and data starts on row 6; for example, three extensions fill rows 6 to 8.
		int rowNum = 5;
		int colNum = 0;

		Row row = sheet.createRow(rowNum++);
		CellStyle style = workbook.createCellStyle();
		XSSFFont font = workbook.createFont();
		font.setBold(true);
		style.setFont(font);

		Cell cell = row.createCell(colNum++);
		cell.setCellValue("    Extensions    ");
		cell.setCellStyle(style);

		cell = row.createCell(colNum++);
		cell.setCellValue(" Number of Files ");
		cell.setCellStyle(style);

		cell = row.createCell(colNum++);
		cell.setCellValue("   Size    ");
		cell.setCellStyle(style);

		// Sized while only the header row exists, so the padded labels alone set the column
		// widths.
		sheet.autoSizeColumn(0);
		sheet.autoSizeColumn(1);
		sheet.autoSizeColumn(2);

		// Sum of every extension's byte total, shown later as Project Size; for example, 350 and
		// 1200 give 1550 before formatting.
		long totalSize = 0;
		
		for (String extension : map.keySet()) {
			row = sheet.createRow(rowNum++);
			colNum = 0;

			cell = row.createCell(colNum++);
			cell.setCellValue("*." + extension);

			cell = row.createCell(colNum++);
			// Index 0 holds the file count and index 1 the summed bytes, matching the order
			// filterReport puts them in.
			cell.setCellValue((int)map.get(extension).toArray()[0]);

			cell = row.createCell(colNum++);
			cell.setCellValue(Convertor.readableFileSize((int) map.get(extension).toArray()[1]));
			
			totalSize = totalSize + (int) map.get(extension).toArray()[1];
		}

		// Header
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
		Calendar cal = Calendar.getInstance();
		
		// Rows 1 to 3 were never touched by the table, so createRow makes them fresh here.
		rowNum = 1;
		row = sheet.createRow(rowNum++);
		cell = row.createCell(0);
		cell.setCellValue(" Date	");
		cell.setCellStyle(style);
		cell = row.createCell(1);
		cell.setCellValue(dateFormat.format(cal.getTime()));
		
		row = sheet.createRow(rowNum++);
		cell = row.createCell(0);
		cell.setCellValue(" Project Name	");
		cell.setCellStyle(style);
		cell = row.createCell(1);
		cell.setCellValue(folderPath);
		
		row = sheet.createRow(rowNum++);
		cell = row.createCell(0);
		cell.setCellValue(" Project Size	");
		cell.setCellStyle(style);
		cell = row.createCell(1);
		cell.setCellValue(Convertor.readableFileSize(totalSize));
		// Header End

		FileOutputStream outputStream = new FileOutputStream(verifyExcelFileName(path));
		workbook.write(outputStream);
		outputStream.close();
		workbook.close();

		System.out.println("Excel Created successfully");
		return true;
	}

	/**
	 * Appends .xlsx unless the extension already is xlsx in any case: "report" becomes
	 * "report.xlsx", "report.XLSX" is kept, and "report.xls" becomes "report.xls.xlsx".
	 */
	public String verifyExcelFileName(String path) {
		if (!FilenameUtils.getExtension(path).equalsIgnoreCase("xlsx")) {
			return path + ".xlsx";
		}
		return path;
	}

}
