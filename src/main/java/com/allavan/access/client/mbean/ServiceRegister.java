/*
 * MBean that passes service registration, update, lookup and removal straight to the
 * ServiceRegistry singleton. It also reports which data source name the registry should use and
 * whether a data source of that name is known.
 */
package com.allavan.access.client.mbean;

import com.allavan.access.client.exception.ServiceNotFoundException;
import com.allavan.common.connection.DataSourceHelper;
import com.allavan.ext.access.client.ServiceRegistry;
import com.allavan.ext.common.connection.datasource.DataSourceCache;

import java.util.List;

import javax.sql.DataSource;

public class ServiceRegister implements ServiceRegisterMBean {

	public void registerService(ServiceEndpoint service) throws Throwable {
		ServiceRegistry.getInstance().registerService(service);
	}

	public void updateService(ServiceEndpoint service) throws Throwable {
		ServiceRegistry.getInstance().updateService(service);
	}

	public ServiceEndpoint getServiceContext(String serviceName, String type)
			throws ServiceNotFoundException {
		return ServiceRegistry.getInstance().getServiceContext(serviceName,
				type);
	}

	public void unRegisterService(String serviceName) throws Throwable {
		ServiceRegistry.getInstance().unRegisterService(serviceName);
	}

	public List<ServiceEndpoint> getAllRegisterService() throws Throwable {
		return ServiceRegistry.getInstance().getAllRegisterService();
	}

	public List<ServiceEndpoint> getCurrentAppRegisterService()
			throws Throwable {
		// Returns the same full list as getAllRegisterService; the interface marks this method
		// deprecated.
		return ServiceRegistry.getInstance().getAllRegisterService();
	}

	public ServiceEndpoint getRegisterService(String globalId) throws Throwable {
		return ServiceRegistry.getInstance().getRegisterService(globalId);
	}

	/**
	 * 默认数据源
	 */
	public String getDatasource() {
		// "UddiServiceDS" is chosen only when the cache holds a data source of that name;
		// otherwise "default" is returned without checking that it exists.
		DataSource ds = DataSourceCache.getDataSource("UddiServiceDS");
		if (ds != null) {
			return "UddiServiceDS";
		} else {
			return "default";
		}
	}
	
	/**
	 * 验证是否有数据源
	 */
	public boolean validateDatasource() {
		// getDatasource is called again for each name compared; the result is true only if the
		// chosen name appears among DataSourceHelper's names.
		for (String dsName : DataSourceHelper.dataSourceNames()) {
			if (dsName.equals(this.getDatasource())) {
				return true;
			}
		}
		return false;
	}

}
