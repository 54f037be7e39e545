package com.allavan.system.impl.helper;

import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.server.mbean.ServerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Packs applications of a target's repository. An exported application is a zip with
 * application.properties (name, system) at its root and the application's files under &lt;app&gt;/.
 */
public class ApplicationBuilder {

	/** the descriptor at the root of an exported application */
	public static final String DESCRIPTOR = "application.properties";

	private ApplicationBuilder() {
	}

	/** the builder; the applications' files are found through their target, not the home */
	public static ApplicationBuilder getInstance(String serverHome) {
		return new ApplicationBuilder();
	}

	/** the application of the target with its current files, in a new zip of the temp directory */
	public String exportAppWithCurrentVersion(TargetEnv target, ApplicationModel app) throws Exception {
		File zip = File.createTempFile(app.getName() + "-", ".zip", new File(SystemHelper.getInstance().getTempDir()));
		return exportApp(target, app, zip);
	}

	public static String exportApp(TargetEnv target, ApplicationModel app, File zip) throws IOException {
		Properties descriptor = new Properties();
		descriptor.setProperty("name", app.getName());
		descriptor.setProperty("system", "" + app.isSystem());
		zip(new File[] { ApplicationManager.getAppDir(target, app.getName()) }, new String[] { app.getName() }, zip,
				descriptor);
		return zip.getPath();
	}

	/**
	 * The application name in an exported application zip, or null when the zip is not one;
	 * throws when the zip is damaged.
	 */
	public static String checkAppZip(String zipPath) throws Exception {
		Properties descriptor = readDescriptor(zipPath);
		return descriptor == null ? null : descriptor.getProperty("name");
	}

	public static boolean isSystemApp(String zipPath) throws Exception {
		Properties descriptor = readDescriptor(zipPath);
		return descriptor != null && Boolean.parseBoolean(descriptor.getProperty("system"));
	}

	private static Properties readDescriptor(String zipPath) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			ZipEntry entry = zip.getEntry(DESCRIPTOR);
			if (entry == null) {
				return null;
			}
			Properties props = new Properties();
			props.load(zip.getInputStream(entry));
			return props.getProperty("name") == null ? null : props;
		} finally {
			zip.close();
		}
	}

	/** zips each directory under its prefix, with the descriptor at the root if not null */
	public static void zip(File[] dirs, String[] prefixes, File zip, Properties descriptor) throws IOException {
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			if (descriptor != null) {
				out.putNextEntry(new ZipEntry(DESCRIPTOR));
				descriptor.store(out, null);
				out.closeEntry();
			}
			for (int i = 0; i < dirs.length; i++) {
				add(out, dirs[i], prefixes[i] + "/");
			}
		} finally {
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		out.putNextEntry(new ZipEntry(prefix));
		out.closeEntry();
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				add(out, file, prefix + file.getName() + "/");
			} else {
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				FileUtils.copyFile(file, out);
				out.closeEntry();
			}
		}
	}

	/** unpacks the entries under prefix into toDir */
	public static void unzip(String zipPath, String prefix, File toDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			String root = toDir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.getName().startsWith(prefix)) {
					continue;
				}
				File file = new File(toDir, entry.getName().substring(prefix.length()));
				if (!(file.getCanonicalPath() + File.separator).startsWith(root)) {
					throw new IOException("Entry outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				FileUtils.copyInputStreamToFile(zip.getInputStream(entry), file);
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * The log of the changes of a category ("web", "lib.sys") to the application that the server
	 * has not received yet; the target is the server's group, or null.
	 */
	private static File getOprLog(TargetEnv target, ServerModel server, String appName, String category) {
		return new File(ApplicationManager.getAppDir(target == null ? server : target, appName), "oprlog"
				+ File.separator + server.getName() + File.separator + category + ".log");
	}

	/** drops the pending web-file log of the application for that server */
	public static void deleteWebOprLog(TargetEnv target, ServerModel server, String appName) {
		deleteOprLog(target, server, appName, "web");
	}

	/** drops the pending log of that category of the application for that server */
	public static void deleteOprLog(TargetEnv target, ServerModel server, String appName, String category) {
		getOprLog(target, server, appName, category).delete();
	}
}
