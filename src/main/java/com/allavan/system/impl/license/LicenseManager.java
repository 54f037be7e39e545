package com.allavan.system.impl.license;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.infra.security.VerifyTool;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.CommonException;
import com.allavan.system.exception.IllegalOperationException;
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.exception.ValidationException;
import com.allavan.system.license.LicenseModel;
import com.allavan.system.utility.XmlUtil;

/**
 * The licence store of this server: the directory "license" under the server home holds the
 * licence in force under LicenseModel.LICENSE_FILE_NAME and the earlier ones beside it.
 * <p>
 * A licence is an XML file &lt;license&gt; whose children productFamily, version, edition (and
 * any others) are signed in its child &lt;signature&gt;: a Base64 DSA signature over
 * "name=value\n" of every other child, in document order. A licence goes into force only when
 * VerifyTool accepts that signature and its family and version are this server's. The maker's
 * public key is not held, so every licence is refused.
 */
public class LicenseManager {

	private static final String SIGNATURE = "signature";

	public static LicenseModel[] listLicenses() {
		List<LicenseModel> licenses = new ArrayList<LicenseModel>();
		File[] files = getLicenseDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].isFile() || !files[i].getName().toLowerCase().endsWith(".xml")) {
				continue;
			}
			LicenseModel license = new LicenseModel();
			license.setLicenseFile(files[i]);
			license.setInUse(LicenseModel.LICENSE_FILE_NAME.equals(files[i].getName()));
			Document doc = XmlUtil.parseFile(files[i].getPath());
			if (doc != null) { // an unreadable file is listed without its product
				Element root = doc.getDocumentElement();
				license.setProductFamily(XmlUtil.getNodeValue(root, "productFamily"));
				license.setVersion(XmlUtil.getNodeValue(root, "version"));
				license.setEdition(XmlUtil.getNodeValue(root, "edition"));
			}
			licenses.add(license);
		}
		Collections.sort(licenses);
		return licenses.toArray(new LicenseModel[licenses.size()]);
	}

	/**
	 * Puts the checked licence of that file in force; the one in force is kept as a backup.
	 */
	public static void updateLicense(String licenseFilePath) throws Exception {
		File source = new File(licenseFilePath);
		checkLicense(source);
		byte[] data = FileUtils.readFileToByteArray(source);
		backupLicenseInUse();
		FileUtils.writeByteArrayToFile(new File(getLicenseDir(), LicenseModel.LICENSE_FILE_NAME), data);
	}

	/**
	 * Puts the named stored licence, once checked, in force; the one in force is kept as a backup.
	 */
	public static void restoreLicense(String licenseFilename) {
		File license = getLicenseFile(licenseFilename);
		if (LicenseModel.LICENSE_FILE_NAME.equals(license.getName())) {
			return;
		}
		checkLicense(license);
		backupLicenseInUse();
		if (!license.renameTo(new File(getLicenseDir(), LicenseModel.LICENSE_FILE_NAME))) {
			throw new CommonException("Fails to put license " + licenseFilename + " in force");
		}
	}

	public static void deleteLicense(String licenseFilename) {
		File license = getLicenseFile(licenseFilename);
		if (LicenseModel.LICENSE_FILE_NAME.equals(license.getName())) {
			throw new IllegalOperationException("license", licenseFilename, "The license in force can not be deleted");
		}
		if (!license.delete()) {
			throw new ResourceDeleteException("license", licenseFilename, null, null);
		}
	}

	public static String viewLicense(String licenseFilename) {
		try {
			return FileUtils.readFileToString(getLicenseFile(licenseFilename), "UTF-8");
		} catch (IOException e) {
			throw new CommonException(e);
		}
	}

	private static File getLicenseDir() {
		return new File(EmbeddedSystemCache.getInstance().getServerHome(), "license");
	}

	/**
	 * A licence file by its name; names from a remote caller stay inside the store.
	 */
	private static File getLicenseFile(String licenseFilename) {
		File license = new File(getLicenseDir(), licenseFilename);
		if (licenseFilename.indexOf('/') >= 0 || licenseFilename.indexOf('\\') >= 0 || !license.isFile()) {
			throw new ResourceNotFoundException("license", licenseFilename);
		}
		return license;
	}

	private static void backupLicenseInUse() {
		File inUse = new File(getLicenseDir(), LicenseModel.LICENSE_FILE_NAME);
		String backup = "license-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".xml";
		if (inUse.isFile() && !inUse.renameTo(new File(getLicenseDir(), backup))) {
			throw new CommonException("Fails to keep the license in force as " + backup);
		}
	}

	/**
	 * Throws unless the licence's signature verifies and it is for this server's product.
	 */
	private static void checkLicense(File license) {
		Element root;
		try {
			root = XmlUtil.parseFileThrowsException(license).getDocumentElement();
		} catch (Exception e) {
			throw new ValidationException("License " + license.getName() + " can not be read: " + e.getMessage());
		}
		StringBuffer original = new StringBuffer();
		String signature = null;
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (!(child instanceof Element)) {
				continue;
			}
			if (SIGNATURE.equals(child.getNodeName())) {
				signature = child.getTextContent().trim();
			} else {
				original.append(child.getNodeName()).append('=').append(child.getTextContent()).append('\n');
			}
		}
		if (signature == null || !new VerifyTool().verify(original.toString(), signature)) {
			throw new ValidationException("The signature of license " + license.getName() + " is not valid");
		}
		ServerContext context = ServerContext.getInstance();
		String family = XmlUtil.getNodeValue(root, "productFamily");
		String version = XmlUtil.getNodeValue(root, "version");
		if (family == null || !family.equals(context.getProductFamily()) || version == null
				|| !version.equals(context.getEosVersion())) {
			throw new ValidationException("License " + license.getName() + " is not for this server's product "
					+ context.getProductFamily() + " " + context.getEosVersion());
		}
	}
}
