package com.allavan.system.impl.helper;

import com.allavan.system.TargetEnv;
import com.allavan.system.management.ObjectNameFactory;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Names of the domain's MBeans. The names hold no application of the web front, so every server
 * of a domain computes the same name for the same MBean.
 */
public class JMXHelper {

	private static final String TYPE = ObjectNameFactory.MANAGEMENT_TYPE;

	private JMXHelper() {
	}

	/** eos:type=management,name=DomainMBean, on the admin server */
	public static ObjectName newDomainObjName() {
		return ObjectNameFactory.buildObjectName(TYPE, "DomainMBean");
	}

	public static ObjectName newServerObjName(String serverName) {
		return ObjectNameFactory.buildObjectName(TYPE, ObjectNameFactory.TARGET_SERVER_TYPE, serverName, null, null,
				"ServerMBean");
	}

	public static ObjectName newGroupObjName(String groupName) {
		return ObjectNameFactory.buildObjectName(TYPE, ObjectNameFactory.TARGET_GROUP_TYPE, groupName, null, null,
				"GroupMBean");
	}

	public static ObjectName newAppObjName(TargetEnv target, String appName) {
		return ObjectNameFactory.buildObjectName(TYPE, target.isGroup() ? ObjectNameFactory.TARGET_GROUP_TYPE
				: ObjectNameFactory.TARGET_SERVER_TYPE, target.getName(), appName, null, "ApplicationMBean");
	}

	/** one per server JVM */
	public static ObjectName newServerDeployerObjName() {
		return ObjectNameFactory.buildObjectName(TYPE, "ServerDeployerMBean");
	}

	public static ObjectName newAppDeployerObjName(String appName) {
		return ObjectNameFactory.buildObjectName(TYPE, appName, "ApplicationDeployerMBean");
	}

	/** patterns of the names above but the Domain MBean's: targets, their applications, deployers */
	public static ObjectName[] newDomainObjNamePatterns() throws Exception {
		return new ObjectName[] { new ObjectName("eos:type=" + TYPE + ",targetType=*,*"),
				new ObjectName("eos:type=" + TYPE + ",name=*DeployerMBean,*") };
	}

	public static ObjectName findObjectName(MBeanServerConnection conn, ObjectName name) throws Exception {
		return ObjectNameFactory.findObjectName(conn, name);
	}
}
