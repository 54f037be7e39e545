package com.allavan.ext.system.helper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers.
 */
public class FileHelper {

	public static byte[] readFileToBytes(String path) throws IOException {
		return FileUtils.readFileToByteArray(new File(path));
	}

	/**
	 * Writes the bytes, creating the file and its parent directories.
	 */
	public static void writeBytesToFile(byte[] data, String path) throws IOException {
		FileUtils.writeByteArrayToFile(new File(path), data);
	}
}
