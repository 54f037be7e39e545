package com.allavan.engine.core.impl.load;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the page-flow compiler: source and output directories, the compile class path (with
 * its user part kept apart so that it can be replaced), the Java source encoding and whether the
 * generated .java, .class and SMAP files are kept.
 */
public class ConfigurationBean {

	private List<String> srcPaths = new ArrayList<String>();

	private List<String> outPaths = new ArrayList<String>();

	private List<String> libPaths = new ArrayList<String>();

	private List<String> userLibPaths = new ArrayList<String>();

	private String encoding = "UTF-8";

	private boolean keepGen;

	private boolean keepGenClass;

	private boolean keepSMAP;

	/**
	 * Empties the source, output and library paths; the user library paths, the encoding and the
	 * flags stay.
	 */
	public void clear() {
		srcPaths.clear();
		outPaths.clear();
		libPaths.clear();
	}

	public void addSrcPath(String path) {
		srcPaths.add(path);
	}

	public void addOutPath(String path) {
		outPaths.add(path);
	}

	public void addLibPath(List<String> paths) {
		libPaths.addAll(paths);
	}

	public void addLibPath(String[] paths) {
		libPaths.addAll(Arrays.asList(paths));
	}

	public List<String> getOutPaths() {
		return outPaths;
	}

	public List<String> getLibPaths() {
		return libPaths;
	}

	public List<String> getUserLibPaths() {
		return userLibPaths;
	}

	public void setUserLibPaths(List<String> userLibPaths) {
		this.userLibPaths = userLibPaths;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isKeepGen() {
		return keepGen;
	}

	public void setKeepGen(boolean keepGen) {
		this.keepGen = keepGen;
	}

	public boolean isKeepGenClass() {
		return keepGenClass;
	}

	public void setKeepGenClass(boolean keepGenClass) {
		this.keepGenClass = keepGenClass;
	}

	public boolean isKeepSMAP() {
		return keepSMAP;
	}

	public void setKeepSMAP(boolean keepSMAP) {
		this.keepSMAP = keepSMAP;
	}
}
