/*
 * Runs the sample web application once per class in Jetty on a temporary home, then drives it over
 * HTTP. Requests go through the application's filter and interceptors to EchoProcessor, which
 * echoes its input or logs in, logs out and sets locales. The tests inspect the online-user and
 * pageflow MBeans through the local MBean server. All tests share one server and its static state,
 * so a test that changes state restores it in finally. The helpers open, post, body and session
 * build the requests; a request goes out only when its response is read.
 */
package com.allavan.access.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletMapping;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.access.authorization.HttpSessionResource;
import com.allavan.access.client.ClientTestHome;
import com.allavan.data.datacontext.UserObject;
import com.allavan.engine.core.IPageflowInstance;
import com.allavan.ext.access.http.ExceptionObject;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.Constants;
import com.allavan.system.TestServers;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.management.ObjectNameFactory;

/**
 * Runs the web application (web.xml: start listener, session listener, filter, servlet) in Jetty on
 * a copy of the sample home whose handler files name the processor and interceptor below.
 */
public class WebFrontTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Server server;

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The sample application's configuration lives under working/sample/config of the new
		// home, and the edits below change files there before the server starts.
		File home = TestServers.newHome(tmp.newFolder("home"), TestServers.freePort(), null, 0);
		File appConfig = new File(home, "working/sample/config");
		File userConfig = new File(appConfig, "user-config.xml");
		FileUtils.writeStringToFile(userConfig, FileUtils.readFileToString(userConfig, "UTF-8").replace(
				"<value key=\"TempDir\">upload</value>", "<value key=\"TempDir\">upload</value><value key=\"MaxSize\">1000</value>")
				.replace("<value key=\"Portal\">false</value>", "<value key=\"Portal\">true</value>").replace(
						"<group name=\"Accessed-Mode\">", "<group name=\"Login-Filter\"><value key=\"Include\">/secure/*</value>"
								+ "<value key=\"LoginPage\">/login.echo</value></group><group name=\"Accessed-Mode\">"), "UTF-8");
		File handlerProcessor = new File(appConfig, "handler-processor.xml");
		// EchoProcessor handles every *.echo request.
		FileUtils.writeStringToFile(handlerProcessor, FileUtils.readFileToString(handlerProcessor, "UTF-8").replace(
				"</handlers>", "<handler class=\"" + EchoProcessor.class.getName() + "\" suffix=\"*.echo\"/></handlers>"), "UTF-8");
		File handlerWeb = new File(appConfig, "handler-web.xml");
		// The interceptor's two patterns both match a .echo request, yet the first test expects a
		// count of 1, so it must run once per request.
		FileUtils.writeStringToFile(handlerWeb, FileUtils.readFileToString(handlerWeb, "UTF-8").replace("</handlers>",
				"<handler id=\"count\" class=\"" + CountingInterceptor.class.getName() + "\" pattern=\"*.echo,/*\"/></handlers>"),
				"UTF-8");
		// The property is set before start(), when the web application's listeners run and look
		// for the home.
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home.getPath());

		// A connector with no port set gets a free one; the port is read back after start.
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/sample");
		// Parent-first loading makes the web application use the test's own classes, so
		// EchoProcessor, CountingInterceptor and the static UserLoginCheckedFilter state are the
		// ones the tests touch.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		// web.xml maps the ControllerServlet to no URL; the test maps it to /controller/*
		ServletMapping controller = new ServletMapping();
		controller.setServletName("ControllerServlet");
		controller.setPathSpec("/controller/*");
		// The mapping is added after start(), on the running servlet handler.
		webApp.getServletHandler().addServletMapping(controller);
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/sample/";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		ClientTestHome.release();
	}

	@Test
	public void processorGetsTheRequestDecodedOnceThroughTheInterceptorsInItsSession() throws Exception {
		// The body is the UTF-8 percent-encoding of U+4E2D. The expected reply "中 1 true" traces
		// as: p decoded once, the interceptor run once, and HttpSessionResource seeing the
		// request's own session.
		HttpURLConnection c = post("a.echo", null, "application/x-www-form-urlencoded", "p=%E4%B8%AD".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		assertEquals("\u4e2d 1 true", body(c));
	}

	@Test
	public void controllerServletAnswersAnErrorWhenItsChainFails() throws Exception {
		assertEquals(500, open("controller/x?op=fail", null).getResponseCode());
	}

	@Test
	public void loginPageTurnsAwayARequestWithoutUser() throws Exception {
		// With portal off, the Login-Filter group applies. The finally block restores true, the
		// value written to user-config.xml, because every test shares this server.
		UserLoginCheckedFilter.setPortal(false);
		try {
			HttpURLConnection c = open("secure/a.echo", null);
			// Redirects are not followed here, so the 302 and its Location header stay readable.
			c.setInstanceFollowRedirects(false);
			assertEquals(302, c.getResponseCode());
			assertTrue(c.getHeaderField("Location").endsWith("/sample/login.echo"));
		} finally {
			UserLoginCheckedFilter.setPortal(true);
		}
	}

	@Test
	public void loggedInUsersAreOnlineUntilTheirSessionEnds() throws Exception {
		// No cookie is sent, so each call opens its own session; u1 and u2 end up in two sessions.
		String one = session("op=login&uid=u1");
		session("op=login&uid=u2");
		MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		ObjectName monitor = ObjectNameFactory.buildObjectName("monitor", "sample", "OnlineUserMonitorMBean");
		assertNotNull(mbs.invoke(monitor, "findOnlineUser", new Object[] { "u1" }, new String[] { "java.lang.String" }));
		assertNotNull(mbs.invoke(monitor, "findOnlineUser", new Object[] { "u2" }, new String[] { "java.lang.String" }));

		// body() is needed for the request to be sent at all; logout invalidates u1's session.
		body(open("a.echo?op=logout", one));
		assertNull(mbs.invoke(monitor, "findOnlineUser", new Object[] { "u1" }, new String[] { "java.lang.String" }));
		// After u1 logs out, only u2 is left.
		assertEquals(1, ((Object[]) mbs.invoke(monitor, "listOnlineUsers", null, null)).length);
	}

	@Test
	public void sessionLocaleIsReadBackAndNeedsASession() throws Exception {
		// The locale is stored in the session and read back with the same cookie in a second
		// request.
		String cookie = session("op=locale&l=zh_CN");
		assertEquals("zh_CN", body(open("a.echo?op=locale", cookie)));
		try {
			// The test thread has no request and so no data context, and setLocale must refuse to
			// run there.
			LocaleHelper.setLocale(Locale.GERMAN);
			fail();
		} catch (EOSRuntimeException e) {
			assertTrue(e.getMessage().contains("No data context"));
		}
	}

	@Test
	public void uploadOverTheMaximumIsRefusedByTheServletsDispatch() throws Exception {
		String boundary = "xxBOUNDARYxx";
		// The part carries 2000 'x' characters, made by replacing the NULs of a fresh 2000-char
		// array, which is over the MaxSize of 1000 set in startServer.
		String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"f.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + new String(new char[2000]).replace('\0', 'x') + "\r\n--"
				+ boundary + "--\r\n";
		HttpURLConnection c = post("upload", null, "multipart/form-data; boundary=" + boundary, part.getBytes("UTF-8"));
		// 413 is HTTP's "payload too large" status.
		assertEquals(413, c.getResponseCode());
	}

	@Test
	public void pageflowRequestsAreListedByStateAndRemoved() throws Exception {
		MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		ObjectName pageflows = ObjectNameFactory.buildObjectName("management", "sample", "PageflowManagerMBean");
		// Each flow request answers with its instance id. Two new.flow requests give two running
		// instances, and the state=waiting request gives one waiting instance.
		String first = body(open("orders/new.flow", null));
		body(open("orders/new.flow", null));
		String waiting = body(open("orders/approve.flow?state=waiting", null));
		List<IPageflowInstance> running = (List<IPageflowInstance>) mbs.getAttribute(pageflows, "RunningPageflowInstances");
		assertEquals(2, running.size());
		// The expected order is request order: the first id is at index 0.
		assertEquals(first, running.get(0).getInstanceId());
		List<IPageflowInstance> waits = (List<IPageflowInstance>) mbs.getAttribute(pageflows, "WaitingPageflowInstances");
		assertEquals(waiting, waits.get(0).getInstanceId());

		// Removing one id leaves 1 running, and clearing the cache empties both lists.
		mbs.invoke(pageflows, "removeInstance", new Object[] { first }, new String[] { "java.lang.String" });
		assertEquals(1, ((List<?>) mbs.getAttribute(pageflows, "RunningPageflowInstances")).size());
		mbs.invoke(pageflows, "clearInstanceCache", null, null);
		assertEquals(0, ((List<?>) mbs.getAttribute(pageflows, "RunningPageflowInstances")).size());
		assertEquals(0, ((List<?>) mbs.getAttribute(pageflows, "WaitingPageflowInstances")).size());
	}

	/** The test application's processor: echoes p with the interceptor count, logs in, out, sets locales. */
	public static class EchoProcessor implements IProcessor {

		private String suffix;

		public void setRequestSuffix(String requestSuffix) {
			suffix = requestSuffix;
		}

		public String getRequestSuffix() {
			return suffix;
		}

		public void process(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String op = request.getParameter("op");
			response.setContentType("text/plain;charset=UTF-8");
			if ("login".equals(op)) {
				UserObject user = new UserObject();
				user.setUniqueId(request.getParameter("uid"));
				// The session attribute "userObject" is what lets the online-user monitor find the
				// user in the test above.
				request.getSession().setAttribute("userObject", user);
			} else if ("logout".equals(op)) {
				request.getSession().invalidate();
			} else if ("locale".equals(op)) {
				if (request.getParameter("l") != null) {
					// The locale is set only when l is given; in every case the session's current
					// value is printed, so a read-only request echoes the earlier setting.
					LocaleHelper.setLocale(request.getParameter("l"));
				}
				response.getWriter().print(request.getSession().getAttribute(LocaleHelper.LOCALE_ATTRIBUTE_NAME));
			} else {
				// The empty anonymous subclass exists only to call getSession(), whose result is
				// compared by identity with the request's current session.
				HttpSessionResource resource = new HttpSessionResource() {
				};
				// getSession(false) creates no session, so "true" means the resource saw the
				// session that already existed.
				response.getWriter().print(request.getParameter("p") + " " + request.getAttribute("count") + " "
						+ (resource.getSession() == request.getSession(false)));
			}
		}

		public void processException(HttpServletRequest request, HttpServletResponse response, ExceptionObject message)
				throws IOException {
			// Errors handed to the processor become a 500 carrying the exception's message.
			response.sendError(500, message.getMessage());
		}
	}

	/** Counts its runs per request in the request attribute "count"; op=fail fails its second run. */
	public static class CountingInterceptor implements IWebInterceptor {

		public void doIntercept(HttpServletRequest request, HttpServletResponse response, IWebInterceptorChain chain)
				throws IOException, ServletException {
			Integer count = (Integer) request.getAttribute("count");
			// A null count means this is the first run in the request; only later runs can fail.
			if (count != null && "fail".equals(request.getParameter("op"))) {
				throw new ServletException("fail");
			}
			// Worked case: the first run stores 1, and a second run would store 2.
			request.setAttribute("count", count == null ? 1 : count + 1);
			chain.doIntercept(request, response);
		}
	}

	/** makes a new session with one request and returns its cookie */
	private static String session(String query) throws IOException {
		HttpURLConnection c = open("a.echo?" + query, null);
		body(c);
		// Only the name=value part before the first ";" is kept, which is the form a Cookie
		// request header takes. body() must read the response first, because the header exists
		// only once the request is done.
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	private static HttpURLConnection open(String path, String cookie) throws IOException {
		// Opening does not send anything yet; the request goes out when the output or the response
		// is first used.
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	private static HttpURLConnection post(String path, String cookie, String type, byte[] content) throws IOException {
		HttpURLConnection c = open(path, cookie);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		OutputStream out = c.getOutputStream();
		out.write(content);
		// Closing the stream ends the request body before the response is read.
		out.close();
		return c;
	}

	private static String body(HttpURLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
