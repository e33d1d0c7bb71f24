package com.lvrenyang.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads and writes the UTF-8 text files of the product list.
 */
public class FileUtils {

	/**
	 * The stream's lines, read as UTF-8; the stream is closed.
	 */
	public static ArrayList<String> ReadToStringList(InputStream is) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	public static ArrayList<String> ReadToStringList(String pathName) throws IOException {
		return ReadToStringList(new FileInputStream(pathName));
	}

	/**
	 * Writes the text to the file as UTF-8.
	 */
	public static void SaveToFile(String text, String pathName) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(pathName), StandardCharsets.UTF_8);
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
