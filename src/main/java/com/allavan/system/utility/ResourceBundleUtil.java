/*
 * Loads and saves java.util.Properties from file names, files, URLs and streams. Each source has a
 * throwing form and a quiet form. The quiet forms return an empty Properties or skip the write
 * silently instead of passing errors on. The name, File and URL variants open a stream, delegate
 * to the stream variant and close the stream in finally; the stream variants leave closing to the
 * caller.
 */
package com.allavan.system.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class ResourceBundleUtil {

	private ResourceBundleUtil() {
	}

	public static Properties loadProperties(String fileName)
			throws IOException {
		// Goes through the File variant, so a missing file yields an empty Properties rather than
		// an exception.
		return loadProperties(new File(fileName));
	}

	public static Properties loadPropertiesQuietly(String fileName) {
		return loadPropertiesQuietly(new File(fileName));
	}

	public static Properties loadProperties(URL propertiesUrl)
			throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = propertiesUrl.openStream();
			return loadProperties(inputStream);
		} finally {
			// closeQuietly accepts null, so if openStream throws, the original exception still
			// propagates.
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	/**
	 * 
	 * @param propertiesUrl
	 * @return 返回可能为空的properties
	 */
	public static Properties loadPropertiesQuietly(URL propertiesUrl) {
		InputStream inputStream = null;
		try {
			inputStream = propertiesUrl.openStream();
			return loadProperties(inputStream);
		} catch (Exception e) {
			// Catches every exception, including the NullPointerException from a null URL.
			return new Properties();
		} finally{
			IOUtils.closeQuietly(inputStream);
		}
	}

	public static Properties loadProperties(File targetFile) throws IOException {
		FileInputStream input = null;
		try {
			input = new FileInputStream(targetFile);
			return loadProperties(input);
		} catch (FileNotFoundException e) {
			// A file that is missing or cannot be opened gives an empty Properties; only read
			// errors from load propagate.
			return new Properties();
		} finally {
			IOUtils.closeQuietly(input);
		}
	}

	public static Properties loadPropertiesQuietly(File targetFile) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(targetFile);
			return loadProperties(inputStream);
		} catch (Exception e) {
			return new Properties();
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	public static Properties loadProperties(InputStream inputStream)
			throws IOException {
		Properties properties = new Properties();
		// Properties.load reads the stream as ISO 8859-1 and does not close it.
		properties.load(inputStream);
		return properties;
	}


	public static Properties loadPropertiesQuietly(InputStream inputStream) {
		Properties properties = new Properties();
		try {
			// On a read failure, the result may hold the entries read before the error.
			properties.load(inputStream);
		} catch (IOException e) {
		}
		return properties;
	}
	
	public static void saveProperties(Properties properties, File targetFile) throws IOException{
		OutputStream outputStream = null;
		try {
			// FileOutputStream truncates an existing file first, so a failing store can leave it
			// partly written.
			outputStream = new FileOutputStream(targetFile);
			saveProperties(properties, outputStream);
		} finally{
			IOUtils.closeQuietly(outputStream);
		}
	}
	
	public static void savePropertiesQuietly(Properties properties, File targetFile){
		FileOutputStream outputStream = null;
		try {
			// Open and write failures are both swallowed, so the caller cannot tell whether the
			// file was written.
			outputStream = new FileOutputStream(targetFile);
			saveProperties(properties, outputStream);
		} catch (IOException e) {
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}
	
	public static void saveProperties(Properties properties, OutputStream outputStream) throws IOException{
		// store writes this text as a leading "#" comment line, then a timestamp comment line,
		// then the entries.
		properties.store(outputStream, "####save by [ResourceBundleUtil]####");
	}
	
	public static void savePropertiesQuietly(Properties properties, OutputStream outputStream) {
		try {
			// Catches Exception, so a null properties object or a null stream is also ignored.
			properties.store(outputStream, "####save by [ResourceBundleUtil]####");
		} catch (Exception e) {
		}
	}

}
