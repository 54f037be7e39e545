package com.allavan.ext.access.client;

import com.allavan.access.client.InvokeRequest;
import com.allavan.access.client.InvokeResponse;
import com.allavan.access.client.MessageContext;
import com.allavan.access.client.exception.UserAuthorityException;
import com.allavan.access.client.impl.ClientMessageInterceptor;
import com.allavan.access.client.mbean.AccessSecuritySettingConfigHandler;
import com.allavan.access.client.mbean.AccessSecuritySettingConfigModel.AccessSecuritySettingItem;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.ext.engine.component.LogicComponentFactory;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a message to the endpoint its request names: in this VM for a local endpoint, else as a
 * serialized request to the ServiceServlet of the endpoint's server. The response holds
 * "serviceEndpoint" for a registry lookup, "result" for a call, or "exception".
 */
public class ServiceClient {

	/** the path of ServiceServlet under a server's web context */
	public static final String SERVICE_PATH = "/service-invoke";

	private MessageContext context;

	public ServiceClient(MessageContext context) {
		this.context = context;
	}

	public void send() throws Exception {
		ServiceEndpoint endpoint = (ServiceEndpoint) context.getReq().getParam("serviceEndpoint");
		if (!ServiceEndpoint.HTTP.equals(endpoint.getProtocol())) {
			context.setRes(receive(context.getReq()));
			return;
		}
		String webContext = endpoint.getContext() == null ? "" : endpoint.getContext();
		URL url = new URL("http://" + endpoint.getHost() + ":" + endpoint.getPort() + webContext + SERVICE_PATH);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		OutputStream out = conn.getOutputStream();
		try {
			new ObjectOutputStream(out).writeObject(context.getReq());
		} finally {
			out.close();
		}
		InputStream in = conn.getInputStream();
		try {
			context.setRes((InvokeResponse) new ObjectInputStream(in).readObject());
		} finally {
			in.close();
		}
	}

	/**
	 * Serves a request in this application: a registry lookup, or a call of the component that the
	 * service name (less its "app$" part) names.
	 */
	public static InvokeResponse receive(InvokeRequest req) {
		InvokeResponse res = new InvokeResponse();
		String name = (String) req.getParam("serviceName");
		String type = (String) req.getParam("invokeType");
		try {
			if (Boolean.TRUE.equals(req.getParam("isUddiserverAccess"))) {
				res.setResult("serviceEndpoint", ServiceRegistry.getInstance().getServiceContext(name, type));
			} else {
				String component = name.substring(name.indexOf('$') + 1);
				checkAccess(component, req);
				res.setResult("result", LogicComponentFactory.create(component)
						.invoke((String) req.getParam("operationName"), (Object[]) req.getParam("params"), null));
			}
		} catch (Throwable e) {
			res.setResult("exception", e);
		}
		return res;
	}

	/**
	 * A service whose access security setting needs authentication takes only its user and
	 * password, or no user at all when it allows anonymous calls.
	 */
	private static void checkAccess(String serviceName, InvokeRequest req) throws UserAuthorityException {
		AccessSecuritySettingItem setting = AccessSecuritySettingConfigHandler.getSetting(serviceName);
		if (setting == null || !"true".equals(setting.getNeedAuthention())) {
			return;
		}
		Object user = req.getParam(ClientMessageInterceptor.USER);
		if (user == null && "true".equals(setting.getIsAllowAnonymous())) {
			return;
		}
		if (user == null || !user.equals(setting.getUser())
				|| !String.valueOf(setting.getPassword()).equals(req.getParam(ClientMessageInterceptor.PASSWORD))) {
			throw new UserAuthorityException("Access to service '" + serviceName + "' is denied");
		}
	}
}
