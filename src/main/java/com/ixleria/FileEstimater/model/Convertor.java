/*
 * Turns a byte count into text, dividing by 1024 per unit up to EB.
 */
package com.ixleria.FileEstimater.model;

import java.text.DecimalFormat;

public class Convertor {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	public static String readableFileSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value = value / 1024;
			unit++;
		}
		// For example, 1536 becomes 1.5 KB; the 0.# pattern drops a zero fraction.
		return new DecimalFormat("0.#").format(value) + " " + UNITS[unit];
	}

}
