/*
 * Stores and looks up service endpoints in a registry table through Spring's JdbcTemplate,
 * building a new template on every call from a data source looked up by name. Each query selects
 * the same seven columns, and ROW maps each row back into a ServiceEndpoint. Endpoints are keyed
 * by global id for updates and single lookups, and by name and invoke type in getServiceContext,
 * which ServiceClient.receive uses to answer registry lookups from other servers.
 */
package com.allavan.ext.access.client;

import com.allavan.access.client.exception.ServiceNotFoundException;
import com.allavan.access.client.impl.UUIDGenerator;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.ext.common.connection.datasource.DataSourceCache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The service registry: endpoints kept in table EOS_SERVICE_REGISTRY (created by the database
 * initializer's core scripts) of the data source UddiServiceDS, else default.
 */
public class ServiceRegistry {

	/**
	 * The order of these columns must match the seven placeholders of the insert in
	 * registerService and the argument order passed there.
	 */
	private static final String COLUMNS = "GLOBAL_ID, SERVICE_NAME, INVOKE_TYPE, PROTOCOL, HOST, PORT, CONTEXT";

	private static final String SELECT = "select " + COLUMNS + " from EOS_SERVICE_REGISTRY";

	private static final ServiceRegistry instance = new ServiceRegistry();

	private static final RowMapper<ServiceEndpoint> ROW = new RowMapper<ServiceEndpoint>() {
		public ServiceEndpoint mapRow(ResultSet rs, int rowNum) throws SQLException {
			ServiceEndpoint endpoint = new ServiceEndpoint(rs.getString("HOST"), rs.getString("PROTOCOL"));
			endpoint.setGlobalId(rs.getString("GLOBAL_ID"));
			endpoint.setServiceName(rs.getString("SERVICE_NAME"));
			endpoint.setInvokeType(rs.getString("INVOKE_TYPE"));
			endpoint.setPort(rs.getString("PORT"));
			endpoint.setContext(rs.getString("CONTEXT"));
			return endpoint;
		}
	};

	public static ServiceRegistry getInstance() {
		return instance;
	}

	/**
	 * Resolves the data source on each call instead of holding one template; UddiServiceDS is
	 * preferred, and default is used only when that name gives null.
	 */
	private JdbcTemplate jdbc() {
		DataSource ds = DataSourceCache.getDataSource("UddiServiceDS");
		if (ds == null) {
			ds = DataSourceCache.getDataSource("default");
		}
		if (ds == null) {
			throw new IllegalStateException("No data source UddiServiceDS or default is configured");
		}
		return new JdbcTemplate(ds);
	}

	/**
	 * Stores the endpoint; one without a global id gets a new one.
	 */
	public void registerService(ServiceEndpoint service) {
		// The generated id is set on the passed endpoint itself, so the caller can read it after
		// the call.
		if (service.getGlobalId() == null) {
			service.setGlobalId(UUIDGenerator.generate());
		}
		jdbc().update("insert into EOS_SERVICE_REGISTRY (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?)",
				service.getGlobalId(), service.getServiceName(), service.getInvokeType(), service.getProtocol(),
				service.getHost(), service.getPort(), service.getContext());
	}

	/**
	 * Rewrites the endpoint of the same global id.
	 */
	public void updateService(ServiceEndpoint service) {
		// Matches on GLOBAL_ID alone; an id not in the table changes no row and raises no error.
		jdbc().update("update EOS_SERVICE_REGISTRY set SERVICE_NAME = ?, INVOKE_TYPE = ?, PROTOCOL = ?, HOST = ?,"
				+ " PORT = ?, CONTEXT = ? where GLOBAL_ID = ?", service.getServiceName(), service.getInvokeType(),
				service.getProtocol(), service.getHost(), service.getPort(), service.getContext(), service.getGlobalId());
	}

	public ServiceEndpoint getServiceContext(String serviceName, String type) throws ServiceNotFoundException {
		List<ServiceEndpoint> found = jdbc().query(SELECT + " where SERVICE_NAME = ? and INVOKE_TYPE = ?", ROW,
				serviceName, type);
		// An empty result is the only case turned into ServiceNotFoundException; with several rows
		// of the same name and type, the first row the database returns is used.
		if (found.isEmpty()) {
			throw new ServiceNotFoundException("Service '" + serviceName + "' of type '" + type + "' is not registered");
		}
		return found.get(0);
	}

	public void unRegisterService(String serviceName) {
		// Removes every endpoint of the name, whatever its invoke type.
		jdbc().update("delete from EOS_SERVICE_REGISTRY where SERVICE_NAME = ?", serviceName);
	}

	public List<ServiceEndpoint> getAllRegisterService() {
		return jdbc().query(SELECT + " order by SERVICE_NAME, INVOKE_TYPE", ROW);
	}

	/**
	 * The endpoint of the global id, or null.
	 */
	public ServiceEndpoint getRegisterService(String globalId) {
		List<ServiceEndpoint> found = jdbc().query(SELECT + " where GLOBAL_ID = ?", ROW, globalId);
		return found.isEmpty() ? null : found.get(0);
	}
}
