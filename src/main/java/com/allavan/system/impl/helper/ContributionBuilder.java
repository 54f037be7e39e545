package com.allavan.system.impl.helper;

import com.allavan.ext.system.config.Module;
import com.allavan.ext.system.config.OptionsConfig;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.Constants;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ContributionDeployModel;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.utility.StringUtil;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and packs contribution packages (ECD, EPD; see the README) and keeps the contribution
 * repository of an application on the admin server:
 * &lt;app dir&gt;/contributions/&lt;system|user&gt;/&lt;name&gt;_&lt;version&gt;.jar.
 */
public class ContributionBuilder {

	/** the descriptor of a contribution jar */
	public static final String DESCRIPTOR = Constants.EOSCONFIG_CONTRIBUTION_JAR + "/contribution.xml";

	/** the web files of a contribution jar */
	public static final String WEB_DIR = Constants.WEBCONTENT_CONTRIBUTION_WORKINGDIR + "/";

	/** the web module of a package */
	public static final String WEB_MODULE_DIR = Constants.WEBCONTENT_CONTRIBUTION_JAR + "/";

	/** the repository of an application's contributions, under its directory */
	public static final String REPOSITORY = "contributions";

	/**
	 * The current contributions of an application, in its repository: name =
	 * &lt;system|user&gt;/&lt;version&gt;[/&lt;module&gt;]
	 */
	public static final String CURRENT = REPOSITORY + File.separator + "current.properties";

	private String serverHome;

	private ContributionBuilder(String serverHome) {
		this.serverHome = serverHome;
	}

	public static ContributionBuilder getInstance(String serverHome) {
		return new ContributionBuilder(serverHome);
	}

	public static File getRepositoryDir(TargetEnv target, String appName, boolean isSystem) {
		return new File(ApplicationManager.getAppDir(target, appName), REPOSITORY + File.separator
				+ (isSystem ? "system" : "user"));
	}

	/**
	 * The contributions of a package, one per jar at its top level, with jarName set to the jar's
	 * entry name.
	 */
	public static List<ContributionDeployModel> readPackage(String zipPath, boolean isSystem, boolean isPatch)
			throws Exception {
		List<ContributionDeployModel> ret = new ArrayList<ContributionDeployModel>();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().indexOf('/') >= 0 || !entry.getName().endsWith(".jar")) {
					continue;
				}
				File jar = File.createTempFile("con", ".jar", new File(SystemHelper.getInstance().getTempDir()));
				try {
					FileUtils.copyInputStreamToFile(zip.getInputStream(entry), jar);
					ContributionDeployModel con = readJar(jar);
					con.setJarName(entry.getName());
					con.setSystem(isSystem);
					con.setPatch(isPatch);
					ret.add(con);
				} finally {
					jar.delete();
				}
			}
		} finally {
			zip.close();
		}
		return ret;
	}

	/** the contribution that a jar's descriptor describes */
	public static ContributionDeployModel readJar(File jarFile) throws Exception {
		ZipFile jar = new ZipFile(jarFile);
		try {
			ZipEntry entry = jar.getEntry(DESCRIPTOR);
			if (entry == null) {
				throw new IOException(jarFile.getName() + " has no " + DESCRIPTOR);
			}
			InputStream in = jar.getInputStream(entry);
			Document doc;
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
			Element root = doc.getDocumentElement();
			ContributionDeployModel con = new ContributionDeployModel(value(root, "name"));
			con.setCurrentVersion(value(root, "version"));
			if (con.getName() == null || con.getCurrentVersion() == null) {
				throw new IOException(DESCRIPTOR + " of " + jarFile.getName() + " lacks the name or the version");
			}
			con.setDisplayName(value(root, "label"));
			con.setDependences(value(root, "required"));
			con.setModuleName(value(root, "module"));
			con.setWebCtxPath(value(root, "webCtxPath"));
			con.setPatchName(value(root, "patchName"));
			con.setPatchNo(value(root, "patchNo"));
			con.setPatchDesc(value(root, "patchDesc"));
			return con;
		} finally {
			jar.close();
		}
	}

	/** the trimmed text of a child element, null when absent or blank */
	private static String value(Element root, String name) {
		String value = XmlUtil.getNodeValue(root, name);
		return StringUtil.isNotNullAndBlank(value) ? value.trim() : null;
	}

	/** copies a zip entry into another zip under the same name */
	public static void copy(ZipFile zip, ZipEntry entry, ZipOutputStream out) throws IOException {
		out.putNextEntry(new ZipEntry(entry.getName()));
		InputStream in = zip.getInputStream(entry);
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * A temporary zip with the repository jars of the deployed contributions (as
	 * &lt;name&gt;.jar) and the web module and exf folder of the packages.
	 */
	public String buildTmpContributionsZipFile(TargetEnv target, String appName, String[] ecdFilePaths,
			List<ContributionDeployModel> deployedCons) throws Exception {
		File file = new File(SystemHelper.getInstance().getTempDir(), "cons" + System.currentTimeMillis() + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (ContributionDeployModel con : deployedCons) {
				File jar = new File(getRepositoryDir(target, appName, con.isSystem()), con.getJarNameInRepository());
				out.putNextEntry(new ZipEntry(con.getName() + ".jar"));
				FileUtils.copyFile(jar, out);
				out.closeEntry();
			}
			for (String ecdFilePath : ecdFilePaths) {
				ZipFile zip = new ZipFile(ecdFilePath);
				try {
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						String name = entry.getName();
						if (!entry.isDirectory()
								&& (name.startsWith(WEB_MODULE_DIR) || name.startsWith(Constants.ECD_EXF_DIR + "/"))) {
							copy(zip, entry, out);
						}
					}
				} finally {
					zip.close();
				}
			}
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/** a zip in tmpDir holding the repository jar of the contribution's switch version */
	public String exportSwitchedContributionToZip(TargetEnv target, String appName,
			ContributionDeployModel contribution, String tmpDir) throws Exception {
		File jar = new File(getRepositoryDir(target, appName, contribution.isSystem()), contribution.getName() + "_"
				+ contribution.getSwitchVersion() + ".jar");
		File file = new File(tmpDir, contribution.getName() + "_" + System.currentTimeMillis() + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		try {
			out.putNextEntry(new ZipEntry(contribution.getName() + ".jar"));
			FileUtils.copyFile(jar, out);
			out.closeEntry();
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/**
	 * The packages of the named platform modules: the ecd attribute (a path under the server
	 * home) of their entries in config/options.xml.
	 */
	public Collection<String> findEcdPathsOfModules(String[] moduleNames, boolean isSystem) {
		List<String> ret = new ArrayList<String>();
		for (String name : moduleNames) {
			Module module = OptionsConfig.getInstance().findModule(name);
			if (module != null && StringUtil.isNotNull(module.getEcd())) {
				ret.add(new File(serverHome, module.getEcd()).getPath());
			}
		}
		return ret;
	}
}
