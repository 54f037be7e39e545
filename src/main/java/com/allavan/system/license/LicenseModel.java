/*
 * Serializable holder for one license file and the product family, version and edition read for
 * it, plus a flag for whether it is in use; its natural order sorts models by file name,
 * descending.
 */
package com.allavan.system.license;

import java.io.File;
import java.io.Serializable;

public class LicenseModel implements Serializable, Comparable<LicenseModel> {

	private static final long serialVersionUID = -2920076659927954002L;

	public static final String LICENSE_FILE_NAME = "primetonlicense.xml";

	private File licenseFile;

	private String productFamily; // 产品系列
	private String version; // 版本
	private String edition; // 版次

	private boolean inUse = false; // 是否正被使用

	public File getLicenseFile() {
		return licenseFile;
	}

	public void setLicenseFile(File licenseFile) {
		this.licenseFile = licenseFile;
	}

	public String getProductFamily() {
		return productFamily;
	}

	public void setProductFamily(String productFamily) {
		this.productFamily = productFamily;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edtion) {
		this.edition = edtion;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	// 按license文件名倒序排列（忽略大小写）
	public int compareTo(LicenseModel o) {
		// Negates the case-insensitive name comparison, so "b.xml" sorts before "a.xml"; both
		// models need a license file set, or getName throws NullPointerException.
		return -1 * this.getLicenseFile().getName().compareToIgnoreCase(o.getLicenseFile().getName());
	}
}
