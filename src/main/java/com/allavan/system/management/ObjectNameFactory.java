package com.allavan.system.management;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 构造JMX的ObjectName
 * @see ObjectName
 */
public class ObjectNameFactory {

	private static Logger log = LogFactory.getLogger(ObjectNameFactory.class);

	public static final String CONFIG_TYPE = "config"; // 配置类型的
	public static final String MANAGEMENT_TYPE = "management"; // 管理类型的
	public static final String MONITOR_TYPE = "monitor"; // 监控类型的
	public static final String OTHER_TYPE = "other"; // 其他类型的
		
	public static final String TARGET_SERVER_TYPE = "server"; // 表示目标是服务器的
	public static final String TARGET_GROUP_TYPE = "group"; // 表示目标是服务器组的

	private static final String ERROR_MESSAGE = "[BeanName={0}] form is wrong!";
	
	private static final String EOS_DOMAIN = "eos:";
	
	/**
	 * make constructor private
	 */
	private ObjectNameFactory(){
				
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param mbeanName	mbean的名称
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String mbeanName)
			throws ManagementRuntimeException{
		
		return buildObjectName(type,null,null,mbeanName,false);
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param mbeanName	mbean的名称
     * @param withWildcard	ObjectName是否带上*
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String mbeanName, boolean withWildcard)
		throws ManagementRuntimeException{
	
		return buildObjectName(type,null,null,mbeanName,withWildcard);
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param appName	应用名称
     * @param mbeanName	mbean的名称
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String appName, String mbeanName)
		throws ManagementRuntimeException{
		
		return buildObjectName(type,appName,null,mbeanName,false);
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param appName	应用名称
     * @param mbeanName	mbean的名称
     * @param withWildcard	ObjectName是否带上*
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String appName, String mbeanName, boolean withWildcard)
		throws ManagementRuntimeException{
		
		return buildObjectName(type,appName,null,mbeanName,withWildcard);
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param appName	应用名称
     * @param contributionName	contribution名称
     * @param mbeanName	mbean的名称
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String appName, String contributionName, String mbeanName)
		throws ManagementRuntimeException{
		
		return buildObjectName(type,null,null,appName,contributionName,mbeanName);
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param appName	应用名称
     * @param contributionName	contribution名称
     * @param mbeanName	mbean的名称
     * @param withWildcard	ObjectName是否带上*
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String appName, String contributionName, String mbeanName, boolean withWildcard)
		throws ManagementRuntimeException{
		
		return buildObjectName(type,null,null,appName,contributionName,mbeanName,withWildcard);
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param targetType	类型
     * @param targetName	目标名称
     * @param appName	应用名称
     * @param contributionName	contribution名称
     * @param mbeanName	mbean的名称
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String targetType, String targetName, String appName, String contributionName, String mbeanName)
		throws ManagementRuntimeException{
		
		String objectName = buildObjectNameString(type, targetType, targetName, appName, contributionName, mbeanName, false);
		try {
			return ObjectName.getInstance(objectName);
		} catch (MalformedObjectNameException e) {
			log.error(ERROR_MESSAGE,new String[]{objectName},e);
			throw new ManagementRuntimeException(ERROR_MESSAGE,new String[]{objectName},e);
		}
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param targetType	类型
     * @param targetName	目标名称
     * @param appName	应用名称
     * @param contributionName	contribution名称
     * @param mbeanName	mbean的名称
     * @param withWildcard	ObjectName是否带上*
     * @return	ObjectName
     */
	public static ObjectName buildObjectName(String type, String targetType, String targetName, String appName, String contributionName, String mbeanName, boolean withWildcard)
		throws ManagementRuntimeException{
		
		String objectName = buildObjectNameString(type, targetType, targetName, appName, contributionName, mbeanName, withWildcard);
		try {
			return ObjectName.getInstance(objectName);
		} catch (MalformedObjectNameException e) {
			log.error(ERROR_MESSAGE,new String[]{objectName},e);
			throw new ManagementRuntimeException(ERROR_MESSAGE,new String[]{objectName},e);
		}
		
	}
	
	/**
     * 构造ObjectName
     * @param type		类型
     * @param targetType	类型
     * @param targetName	目标名称
     * @param appName	应用名称
     * @param contributionName	contribution名称
     * @param mbeanName	mbean的名称
     * @param withWildcard	ObjectName是否带上*
     * @return	ObjectName
     */
	private static String buildObjectNameString(String type, String targetType, String targetName, String appName, String contributionName, String mbeanName, boolean withWildcard) {
		StringBuffer buf = new StringBuffer(EOS_DOMAIN);
		
		if(type == null || type.trim().length()==0)
			type = OTHER_TYPE;
		buf.append("type=").append(type.trim().toLowerCase());
		
		if(targetType != null && targetType.trim().length()!=0){
			buf.append(",targetType=").append(targetType.trim().toLowerCase());
			buf.append(",targetName=").append(targetName.trim());
		}
		
		if(appName != null && appName.trim().length()!=0)
			buf.append(",appName=").append(appName.trim());
		if(contributionName != null && contributionName.trim().length()!=0)
			buf.append(",contributionName=").append(contributionName.trim());
		
		if(mbeanName == null || mbeanName.trim().length()==0){
			mbeanName = "noNameMBean";
		}
		buf.append(",name=").append(mbeanName.trim());
		
		if(withWildcard)
			buf.append(",*");
		
		return buf.toString();
	}
	
	/**
	 * 查询ObjectName
	 * @param conn	MBeanServerConnection
	 * @param objectName ObjectName
	 * @return ObjectName
	 */
	public static ObjectName findObjectName(MBeanServerConnection conn, ObjectName objectName) throws Exception {

		Set names = null;
		try {
			names = conn.queryNames(objectName, null);
			ObjectName name = null;
			Iterator it = names.iterator();
			if (it.hasNext())
				name = (ObjectName) it.next();

			return name;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 查询ObjectName
	 * @param objectName ObjectName
	 * @return ObjectName数组
	 */
	public static ObjectName[] findObjectNames(MBeanServerConnection conn, ObjectName objectName) throws Exception {

		Set names = null;
		try {
			names = conn.queryNames(objectName, null);

			ObjectName[] retNames = new ObjectName[names.size()];
			int i = 0;
			Iterator it = names.iterator();
			while (it.hasNext()) {
				retNames[i++] = (ObjectName) it.next();
			}

			return retNames;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 查询ObjectName
	 * @param mbeanServer	MBeanServer
	 * @param objectName ObjectName
	 * @return ObjectName
	 */
	public static ObjectName findObjectName(MBeanServer mbeanServer, ObjectName objectName) throws Exception {

		Set names = null;
		try {
			names = mbeanServer.queryNames(objectName, null);
			ObjectName name = null;
			Iterator it = names.iterator();
			if (it.hasNext())
				name = (ObjectName) it.next();

			return name;
		} catch (Exception e) {
			throw e;
		}
	}
}
