/*
 * Management bean that reads and changes the compile settings of the ConfigurationBean held by
 * ConfigurationBeanFactory. Every method fetches the bean from the factory again, so reads see
 * whichever bean was stored most recently, for example by EngineConfigHandler.toLoad, and setters
 * change that bean in place. The two path getters join the bean's lists into one string with a
 * semicolon after each entry.
 */
package com.allavan.engine.core.mbean;

import com.allavan.engine.core.impl.load.ConfigurationBean;
import com.allavan.engine.core.impl.load.ConfigurationBeanFactory;

import java.util.List;

/**
 *
 * 流程配置MBean
 *
 */
public class FlowEngineManager implements FlowEngineManagerMBean {

	
	/**
	 *  默认构造方法
	 */
	public FlowEngineManager() {
    }

	/**
	 * 获得流程生成代码的编译源路径
	 * @return  classpath
	 */
	public String getCompileClassPath(){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		List<String> list = bean.getLibPaths();
		StringBuffer sb = new StringBuffer();
		// Every entry, the last included, is followed by a semicolon, e.g. [a.jar, b.jar] gives
		// "a.jar;b.jar;" and an empty list gives an empty string.
		for(int i =0;i<list.size();i++)
		sb.append(list.get(i)).append(";");
		return sb.toString();
	}
	/**
	 * 获得java 编码UTF-8 等
	 * @return encoding
	 */
	public String getJavaEncoding(){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		return bean.getEncoding();
	}
	/**
	 * 得到正式classpath 地址
	 * @return  classpath
	 */
	public String getOutputPath() {
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		// Output paths are joined the same way; toLoad adds the resolved source directory as an
		// output path.
		List<String> list = bean.getOutPaths();
		StringBuffer sb = new StringBuffer();
		for(int i =0;i<list.size();i++)
		sb.append(list.get(i)).append(";");
		return sb.toString();
	}
	/**
	 * 获得是否编译后保留生成class
	 * @return iskeep
	 */
	public boolean isKeepClass(){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		return bean.isKeepGenClass();
	}
	
	/**
	 * 获得编译后java源文件是否需要保留
	 * @return isKeep
	 */
	public boolean isKeepJava(){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		return bean.isKeepGen();
	}
	
	/**
	 * 是否需要对流程图进行映射文件保存
	 * @return isKeep
	 */
	public boolean isKeepSMap(){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		return bean.isKeepSMAP();
	}
	
	/**
	 * 设置流程编译java文件的编码方式
	 * @param encoding
	 */
	public void setJavaEncoding(String encoding){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		// The change applies only to the bean the factory holds right now.
		bean.setEncoding(encoding);
	}
	
	/**
	 * 设置流程编译后生成的.class文件是否应该保留
	 * @param value flg
	 */
	public void setKeepClass(boolean value){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		 bean.setKeepGenClass(value);
	}
	
	/**
	 * 设置流程编译产生的.java文件是否应该保留
	 * @param value flg
	 */
	public void setKeepJava(boolean value){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		bean.setKeepGen(value);
	}
	
	/**
	 * 设置流程是否需要对流程图和源代码进行映射文件
	 * @param value flg
	 */
	public void setKeepSMap(boolean value){
		ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
		bean.setKeepSMAP(value);
	}
}
