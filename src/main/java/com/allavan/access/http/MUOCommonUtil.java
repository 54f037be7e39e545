/*
 * Runs a named logic component operation or a located service operation inside MUOTemplate.execute
 * for a given HTTP session, reaching both target classes only by name and reflection. Both classes
 * are resolved once, when this class is initialized. If either class is missing from both class
 * loaders, the IllegalArgumentException fails class initialization and neither method can be used.
 */
package com.allavan.access.http;

import com.allavan.system.utility.ClassUtil;
import com.allavan.ext.common.muo.MUOCallback;
import com.allavan.ext.common.muo.MUOTemplate;

import javax.servlet.http.HttpSession;

public class MUOCommonUtil {

	/**
	 * Tries Class.forName first, then the thread context class loader, so a class this class's own
	 * loader cannot see may still be found.
	 */
	private static final Class getClass(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			//try the thread context classloader
			try {
				return Thread.currentThread().getContextClassLoader().loadClass(className);
			} catch (ClassNotFoundException e1) {
				throw new IllegalArgumentException("cannot found class with name '"+className+"'");
			}
		}
	}
	private static Class logicComponentFactoryClass = getClass("com.allavan.ext.engine.component.LogicComponentFactory");

	/**
	 * 在指定的muo上下文中调用一个业务组件
	 * @param componentName 业务组件名称
	 * @param operationName 业务组件操作名称
	 * @param params 参数列表
	 * @param session HTTP会话
	 * @return 调用结果
	 * @throws Throwable
	 */
	public static Object[] invokeBizWithMUO(final String componentName, final String operationName, final Object[] params, HttpSession session) throws Throwable{
		return (Object[])MUOTemplate.execute(session, new MUOCallback() {
			public Object run() throws Throwable {
				// create is invoked on the factory class with the component name. invoke then gets
				// the operation name, the params and a null third argument, and the caller casts
				// the result to Object[].
				Object component = ClassUtil.invokeMethod(logicComponentFactoryClass,"create", new String[] { componentName });
				return ClassUtil.invokeMethod(component,"invoke",new Class[]{String.class,Object[].class,String.class},new Object[]{operationName,params,null});
			}
		});
	}

	private static Class serviceContextClass = getClass("com.allavan.access.client.ServiceContext");
	
	/**
	 * 在指定的muo上下文中调用一个远程调用的SCA组件方法
	 * @param serviceName 远程调用的SCA组件名称
	 * @param operationName 远程调用的SCA组件操作名称
	 * @param params 参数列表
	 * @param session HTTP会话
	 * @return 调用结果
	 * @throws Throwable
	 */
	public static Object[] invokeServiceWithMUO(final String serviceName, final String operationName, final Object[] params, HttpSession session) throws Throwable{
		return (Object[])MUOTemplate.execute(session,new MUOCallback() {
			public Object run() throws Throwable {
				// A new ServiceContext instance is made for each call and asked to locate the
				// service by name before invoke gets the operation name and params.
				Object serviceInvoker = ClassUtil.invokeMethod(serviceContextClass.newInstance(),"locateService",new String[]{serviceName});
				return ClassUtil.invokeMethod(serviceInvoker, "invoke", new Class[]{String.class,Object[].class}, new Object[]{operationName,params});
			}
		});
	}
	
}
