/*
 * Builds the application's pieces for tests from src/main/webapp/WEB-INF/web.xml: it parses the
 * descriptor with JDOM, creates the listener or servlet class named there by reflection, and
 * supplies Mockito mocks for the context, config, request and response. A test usually takes
 * context() for a root folder, passes it with a URL pattern to servlet(), builds request() from
 * name/value pairs and a new Response, calls service(), and then reads body() or bytes. web.xml is
 * parsed again on every lookup.
 */
package pelbetor.ri.asf.sa.util;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Test support: the application as src/main/webapp/WEB-INF/web.xml joins it, with
 * Mockito standing for the container's context, request and response.
 */
public class WebApp {

	/**
	 * This path is resolved once, at class load, against the working directory, so the tests must
	 * run from the project root.
	 */
	public static final File WEBAPP = new File("src/main/webapp").getAbsoluteFile();

	private static Element webXml() throws Exception {
		return new SAXBuilder().build(new File(WEBAPP, "WEB-INF/web.xml")).getRootElement();
	}

	/**
	 * Returns the trimmed valueChild text of the first section element whose trimmed keyChild text
	 * equals key. A missing entry fails the test with an AssertionError instead of returning null.
	 */
	private static String find(String section, String keyChild, String key, String valueChild) throws Exception {
		Element root = webXml();
		Namespace ns = root.getNamespace();
		// Children are looked up in the root's own namespace, because in a namespaced web.xml
		// every element is in that namespace.
		for (Object o : root.getChildren(section, ns)) {
			Element el = (Element) o;
			if (key.equals(el.getChildTextTrim(keyChild, ns))) {
				return el.getChildTextTrim(valueChild, ns);
			}
		}
		throw new AssertionError("web.xml has no " + section + " " + key);
	}

	/** The web.xml context parameter. */
	public static String contextParam(String name) throws Exception {
		return find("context-param", "param-name", name, "param-value");
	}

	/** A context whose real paths lie under webappDir and whose parameters are web.xml's. */
	public static ServletContext context(File webappDir) throws Exception {
		ServletContext context = mock(ServletContext.class);
		// Paths are joined with java.io.File: for example, "WEB-INF/log4j.properties" under tmp
		// gives tmp/WEB-INF/log4j.properties.
		when(context.getRealPath(anyString())).thenAnswer(i -> new File(webappDir, (String) i.getArgument(0)).getPath());
		// Only these two init parameters are stubbed. Any other name returns Mockito's default,
		// null.
		for (String name : new String[] { "LOG4J_PROPERTIES", "LOG_DIR" }) {
			when(context.getInitParameter(name)).thenReturn(contextParam(name));
		}
		return context;
	}

	/** The listener web.xml names. */
	public static ServletContextListener listener() throws Exception {
		Element root = webXml();
		// Only the first listener element is used.
		String className = root.getChild("listener", root.getNamespace()).getChildTextTrim("listener-class", root.getNamespace());
		return (ServletContextListener) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** The servlet web.xml maps to the URL pattern, initialised with the context. */
	public static HttpServlet servlet(String urlPattern, ServletContext context) throws Exception {
		// This takes two lookups: the URL pattern gives the servlet-name in servlet-mapping, and
		// that name gives the servlet-class.
		String name = find("servlet-mapping", "url-pattern", urlPattern, "servlet-name");
		String className = find("servlet", "servlet-name", name, "servlet-class");
		HttpServlet servlet = (HttpServlet) Class.forName(className).getDeclaredConstructor().newInstance();
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		// GenericServlet.init keeps the config, so getServletContext inside the servlet returns
		// the mocked context. Init parameters on the config return null.
		servlet.init(config);
		return servlet;
	}

	/** A request with the parameters name1, value1, name2, value2, ... */
	public static HttpServletRequest request(String... nameValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. A
		// repeated name keeps its last value, and LinkedHashMap keeps the order of first
		// insertion.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Reporting GET makes HttpServlet.service dispatch to doGet.
		when(request.getMethod()).thenReturn("GET");
		when(request.getParameter(anyString())).thenAnswer(i -> params.get(i.getArgument(0)));
		// thenAnswer makes a new enumeration on every call, so the servlet can walk the names more
		// than once.
		when(request.getParameterNames()).thenAnswer(i -> Collections.enumeration(params.keySet()));
		return request;
	}

	/** A response collecting what is written to its writer or output stream. */
	public static class Response {
		public final HttpServletResponse mock = mock(HttpServletResponse.class);
		private final StringWriter text = new StringWriter();
		private final PrintWriter writer = new PrintWriter(text);
		public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		public Response() throws Exception {
			// Both the writer and the stream are stubbed, so a servlet can use either one, and
			// body() joins the two.
			when(mock.getWriter()).thenReturn(writer);
			// Always being ready and ignoring the write listener are enough here because servlets
			// under test write synchronously.
			when(mock.getOutputStream()).thenReturn(new ServletOutputStream() {
				public void write(int b) {
					bytes.write(b);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener listener) {
				}
			});
		}

		public String body() {
			writer.flush();
			// Writer text comes first, then the stream bytes decoded as UTF-8. Binary output such
			// as a zip should be compared through bytes instead.
			return text + new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** A connection to the database the settings name jdbc/cast. */
	public static Connection db() throws Exception {
		// The connection string comes from the jdbc/cast entry of the settings, and the caller
		// must close the connection.
		return new DestConnection(XMLUtil.findConnectionString("jdbc/cast")).getConnection();
	}
}
