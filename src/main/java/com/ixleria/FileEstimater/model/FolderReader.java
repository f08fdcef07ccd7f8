/*
 * Scans a folder tree and totals its files by lowercase extension. read walks every regular file
 * below the path and records one size per file under its extension. filterReport collapses those
 * lists into two values per extension, count then byte total, the order ExcelWriter reads back by
 * index.
 */
package com.ixleria.FileEstimater.model;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class FolderReader implements Serializable {

	Logger logger = Logger.getLogger(FolderReader.class);

	public Multimap<String, Double> read(String path) {

		Multimap<String, Double> extensionMap = ArrayListMultimap.create();

		// Files.walk recurses and includes the root itself; an IOException opening the walk is
		// printed and an empty map returned.
		try (Stream<Path> filePathStream = Files.walk(Paths.get(path))) {
			filePathStream.forEach(filePath -> {
				if (filePath.toFile().isFile()) {

					// A file whose size cannot be read is still counted, with 0 bytes.
					double size = 0;
					try {
						size = Files.size(filePath);
						
					} catch (Exception e) {
						System.err.println(filePath + " : " + e.getMessage());
					}
					// Lowercased so that "A.JAVA" and "b.java" share one key.
					String extension = FilenameUtils.getExtension(filePath.toString()).toLowerCase();
					logger.info(filePath.toString() + " , " + size + " , " + extension);
					extensionMap.put(extension, size);
				}

			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return extensionMap;
	}

	public Multimap<String, Integer> filterReport(String path) throws Exception {

		Multimap<String, Double> extensionMap = read(path);

		Multimap<String, Integer> map = ArrayListMultimap.create();

		for (String key : extensionMap.keySet()) {
			Collection<Double> values = extensionMap.get(key);
			int size = 0;
			for (double bytes : values) {
				// The compound assignment narrows the running double total to int at each step;
				// for example, sizes 100 and 250 give 350.
				size += bytes;
			}
			// Count goes in before bytes, so two java files of 100 and 250 bytes give java -> [2,
			// 350].
			map.put(key, values.size());
			map.put(key,  size);
		}

		return map;
	}

	/**
	 * Prints each entry's key and value on its own line.
	 */
	public void printMap(Map<String, Integer> map) {
		for (Map.Entry<String, Integer> entry : map.entrySet())
			System.out.println("Extension : " + entry.getKey() + " ===> Count : " + entry.getValue());

	}

}
