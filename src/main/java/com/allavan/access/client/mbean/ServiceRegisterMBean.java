package com.allavan.access.client.mbean;

import com.allavan.access.client.exception.ServiceNotFoundException;

import java.util.List;

/**
 * 接口描述:AccessClient MBean接口
 */

public interface ServiceRegisterMBean {

	/**
	 * 验证服务是否有数据源
	 * @return
	 */
	boolean validateDatasource();

	/**
	 * 获取服务注册数据源
	 * @return
	 */
	String getDatasource();

	/**
	 * 注册服务
	 * 
	 * @param service
	 * @throws Throwable
	 */
	void registerService(ServiceEndpoint service) throws Throwable;

	/**
	 * 更新服务
	 * 
	 * @param service
	 * @throws Throwable
	 */
	void updateService(ServiceEndpoint service) throws Throwable;

	/**
	 * 获取注册的服务
	 * 
	 * @param serviceName
	 * @param type
	 * @throws ServiceNotFoundException
	 */
	ServiceEndpoint getServiceContext(String serviceName, String type)
			throws ServiceNotFoundException;

	/**
	 * 注销单个服务
	 * 
	 * @param serviceName
	 * @throws Throwable
	 */
	void unRegisterService(String serviceName) throws Throwable;

	/**
	 * 获取所有注册的服务
	 * 
	 * @return
	 * @throws Throwable
	 */
	List<ServiceEndpoint> getAllRegisterService() throws Throwable;

	/**
	 * 获取本应用注册的服务
	 * 
	 * @return
	 * @throws Throwable
	 * @deprecated
	 */
	@Deprecated
	List<ServiceEndpoint> getCurrentAppRegisterService() throws Throwable;

	/**
	 * 获取单个应用注册的服务
	 * 
	 * @param globalId
	 * @return
	 * @throws Throwable
	 */
	ServiceEndpoint getRegisterService(String globalId) throws Throwable;

}
