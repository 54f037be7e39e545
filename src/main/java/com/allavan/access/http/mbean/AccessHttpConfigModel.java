/*
 * Holds the HTTP access settings as plain properties for a configuration handler to read and
 * write. No value is checked, and fileUploadConfig stays null until it is set. The login fields
 * are text of the kinds UserLoginCheckedFilter takes: comma-separated URL patterns and a page path
 * relative to the application.
 */
package com.allavan.access.http.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.io.Serializable;

/**
 * The HTTP access settings: request encoding, file upload, suspend time-out, login filter and
 * portal mode.
 */
public class AccessHttpConfigModel implements IConfigModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the request character encoding, stored unchecked.
	 */
	private String encoding;

	private FileUploadConfig fileUploadConfig;

	/**
	 * Suspend time-out; it starts at 0 here, whereas the static suspend fields of the dispatch and
	 * processor interceptors start at 10.
	 */
	private int suspend;

	private String loginExcludeUrls;

	private String loginIncludeUrls;

	private String loginErrorPage;

	private boolean portal;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public FileUploadConfig getFileUploadConfig() {
		return fileUploadConfig;
	}

	public void setFileUploadConfig(FileUploadConfig fileUploadConfig) {
		this.fileUploadConfig = fileUploadConfig;
	}

	public int getSuspend() {
		return suspend;
	}

	public void setSuspend(int suspend) {
		this.suspend = suspend;
	}

	public String getLoginExcludeUrls() {
		return loginExcludeUrls;
	}

	public void setLoginExcludeUrls(String loginExcludeUrls) {
		this.loginExcludeUrls = loginExcludeUrls;
	}

	public String getLoginIncludeUrls() {
		return loginIncludeUrls;
	}

	public void setLoginIncludeUrls(String loginIncludeUrls) {
		this.loginIncludeUrls = loginIncludeUrls;
	}

	public String getLoginErrorPage() {
		return loginErrorPage;
	}

	public void setLoginErrorPage(String loginErrorPage) {
		this.loginErrorPage = loginErrorPage;
	}

	public boolean isPortal() {
		return portal;
	}

	public void setPortal(boolean portal) {
		this.portal = portal;
	}

	/**
	 * Upload settings: temp dir, sizes in bytes and excluded file types.
	 */
	public static class FileUploadConfig implements Serializable {

		private static final long serialVersionUID = 1L;

		private String tempDir;

		/**
		 * An int, so sizes above about 2 GB cannot be expressed.
		 */
		private int maxSize;

		private int inMemorySize;

		/**
		 * Excluded types as one text; UploadFileUtil.setExcludeType parses text of this form, such
		 * as "exe,*.bat".
		 */
		private String exclude;

		public String getTempDir() {
			return tempDir;
		}

		public void setTempDir(String tempDir) {
			this.tempDir = tempDir;
		}

		public int getMaxSize() {
			return maxSize;
		}

		public void setMaxSize(int maxSize) {
			this.maxSize = maxSize;
		}

		public int getInMemorySize() {
			return inMemorySize;
		}

		public void setInMemorySize(int inMemorySize) {
			this.inMemorySize = inMemorySize;
		}

		public String getExclude() {
			return exclude;
		}

		public void setExclude(String exclude) {
			this.exclude = exclude;
		}
	}
}
