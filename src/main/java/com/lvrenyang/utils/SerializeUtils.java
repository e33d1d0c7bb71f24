package com.lvrenyang.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps an object in a file by Java serialization.
 */
public class SerializeUtils {

	public static void write(Object object, String pathName) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(pathName));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object in the file, or null when the file is missing or unreadable.
	 */
	public static Object read(String pathName) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(pathName));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
