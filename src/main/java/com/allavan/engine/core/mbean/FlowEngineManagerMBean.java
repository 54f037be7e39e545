package com.allavan.engine.core.mbean;

/**
 * 
 * 流程引擎配置
 *
 */
public interface FlowEngineManagerMBean {

	/**
	 * 取得java编码方式
	 * @return encoding
	 */
	public String getJavaEncoding();
	
	/**
	 * 是否需要保存编译后生成的java
	 * @return isKeep
	 */
	public boolean isKeepJava();
	
	/**
	 * 是否需要保存编译后的class
	 * @return isKeep
	 */
	public boolean isKeepClass();
	
	/**
	 * 是否需要保存流程生成的SMAP文件
	 * @return isKeep
	 */
	public boolean isKeepSMap();
	
	/**
	 * 设置java代码编码
	 * @param encoding
	 */
	public void setJavaEncoding(String encoding);
	
	/**
	 * 设置是否保存java
	 * @param value isKeep
	 */
	public void setKeepJava(boolean value);
	
	/**
	 * 设置是否保存流程生成的class
	 * @param value isKeep
	 */
	public void setKeepClass(boolean value);
	
	/**
	 * 设置是否保存SMAP文件
	 * @param value isKeep
	 */
	public void setKeepSMap(boolean value);
	
	/**
	 * 获得流程生成代码的编译源路径
	 * @return classPath
	 */
	public String getCompileClassPath();
	
	/**
	 * 获得流程编译后的java源代码和class文件路径
	 * @return path
	 */
	public String getOutputPath();
}
