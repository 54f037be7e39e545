package com.allavan.access.http.impl;

/**
 * One web interceptor: its id, class, URL patterns (comma-separated, "/*" when none is given) and
 * optional sort index.
 */
public class WebInterceptorConfig {

	private String filterId;

	private String className;

	private String[] pattern = { "/*" };

	private int sortIdx = 0;

	private boolean defaultSortIdx = true;

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String[] getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern.trim().split("\\s*,\\s*");
	}

	public int getSortIdx() {
		return sortIdx;
	}

	public void setSortIdx(int sortIdx) {
		this.sortIdx = sortIdx;
		this.defaultSortIdx = false;
	}

	/**
	 * True until setSortIdx is called.
	 */
	public boolean isDefaultSortIdx() {
		return defaultSortIdx;
	}
}
