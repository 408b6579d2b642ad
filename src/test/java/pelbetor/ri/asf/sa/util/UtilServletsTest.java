/*
 * Drives the listener and servlets of this package through WebApp, which builds them from web.xml
 * and hands them mocked contexts, requests and responses. Each servlet test calls service()
 * directly, then reads the collected body and verifies headers on the mock. The listener test
 * copies the real log4j.properties into a webapp folder under the JUnit temporary directory and
 * checks where the log files appear. comboBoxDataWithAnyNoneAndAddedOptions needs the jdbc/cast
 * database and tags its rows with a random run string and key block, deleting them in finally.
 * helpDocumentDownload reads /proc/self/fd, so it only works on Linux.
 */
package pelbetor.ri.asf.sa.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Random;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The listener and the servlets of pelbetor.ri.asf.sa.util as web.xml joins them.
 */
class UtilServletsTest {

	/**
	 * JUnit gives each test a fresh folder here, used as the webapp root wherever a test should
	 * not write under src/main/webapp.
	 */
	@TempDir
	File tmp;

	@Test
	void listenerMovesLogFilesIntoLogDir() throws Exception {
		File webapp = new File(tmp, "webapps/asf");
		new File(webapp, "WEB-INF").mkdirs();
		// Only log4j.properties is copied, because the mocked context resolves real paths against
		// webapp, which keeps the listener's output inside tmp.
		Files.copy(new File(WebApp.WEBAPP, "WEB-INF/log4j.properties").toPath(), new File(webapp, "WEB-INF/log4j.properties").toPath());
		ServletContext context = WebApp.context(webapp);
		try {
			WebApp.listener().contextInitialized(new ServletContextEvent(context));
			Logger.getLogger("rg_service").info("listener started");
			// The log is expected under tmp joined with web.xml's LOG_DIR value, not under the
			// webapp root tmp/webapps/asf.
			File log = new File(tmp, WebApp.contextParam("LOG_DIR") + "/rg_service.log");
			assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("listener started"));
			// rg_vb.log and rg_pv.log must also exist in the same folder, even though this test
			// logs nothing to those names.
			assertTrue(new File(log.getParentFile(), "rg_vb.log").exists() && new File(log.getParentFile(), "rg_pv.log").exists());
		} finally {
			// Resetting drops the appenders the listener set up, so later tests do not keep
			// writing into a temporary folder that JUnit deletes.
			LogManager.resetConfiguration();
		}
	}

	@Test
	void comboBoxDataWithAnyNoneAndAddedOptions() throws Exception {
		// run makes names, codes and the department unique to this run. id lies between 900000 and
		// 989999, so the block id..id+2 stays below 990002.
		String run = "T" + Math.abs(new Random().nextInt());
		int id = 900000 + new Random().nextInt(90000);
		try (Connection db = WebApp.db(); Statement st = db.createStatement()) {
			// The three projects have the codes A, B and C followed by run. The request below asks
			// only for A and B, so Gamma must not appear.
			st.executeUpdate("insert into rgdh.project values (" + id + ",'Beta " + run + "','A" + run + "'),(" + (id + 1)
					+ ",'Alpha " + run + "','B" + run + "'),(" + (id + 2) + ",'Gamma " + run + "','C" + run + "')");
			st.executeUpdate("insert into shrdat.person_mv values ('a" + run + "','Ann','Lee','D" + run + "'),('b" + run
					+ "','Bo','Kim','D" + run + "')");
			try {
				// allOption="true": Any first; the IN list from one parameter; begin/end entries; "undefined" ignored
				String xml = get("queryType", "projectsByStatus", "status", "A" + run + ";B" + run, "addBeginStuff", "First",
						"addStuff", "X,Y");
				// The expected order is: the begin entry First, then Any, then the matches sorted
				// by label, then X and Y split from the comma list. Alpha comes before Beta even
				// though Beta was inserted first with the smaller id.
				assertEquals("<?xml version=\"1.0\"?>\n<Service><Selection>" + option("First", "First") + option("Any", "Any")
						+ option("Alpha " + run, "" + (id + 1)) + option("Beta " + run, "" + id) + option("X", "X")
						+ option("Y", "Y") + "</Selection></Service>", xml.trim());
				// noneOption="true" without allOption
				xml = get("queryType", "people", "DEPARTMENT", "D" + run, "addStuff", "undefined", "addBeginStuff", "");
				// Labels read "last, first" and are sorted by that text, so "Kim, Bo" comes before
				// "Lee, Ann". An empty addBeginStuff adds no entry.
				assertEquals("<?xml version=\"1.0\"?>\n<Service><Selection>" + option("None", "None")
						+ option("Kim, Bo", "b" + run) + option("Lee, Ann", "a" + run) + "</Selection></Service>", xml.trim());
			} finally {
				// Cleanup runs even when an assertion fails. The id range and the run-specific
				// department match only the rows this test inserted.
				st.executeUpdate("delete from rgdh.project where project_id between " + id + " and " + (id + 2));
				st.executeUpdate("delete from shrdat.person_mv where department = 'D" + run + "'");
			}
		}
	}

	private String get(String... params) throws Exception {
		WebApp.Response response = new WebApp.Response();
		// Each call builds a new servlet instance from web.xml, so nothing carries over between
		// the two requests of the test.
		WebApp.servlet("/DataSourceServlet", WebApp.context(tmp)).service(WebApp.request(params), response.mock);
		// The test fails unless the servlet set text/xml as the content type.
		verify(response.mock).setContentType("text/xml");
		return response.body();
	}

	private static String option(String label, String value) {
		return "<Option><Label>" + label + "</Label><Value>" + value + "</Value></Option>";
	}

	@Test
	void helpDocumentDownload() throws Exception {
		WebApp.Response response = new WebApp.Response();
		WebApp.servlet("/BinaryDisplayServlet", WebApp.context(WebApp.WEBAPP)).service(
				WebApp.request("helpdocs_type", "cast", "group", "Bioassay", "file_type", "RAW_PLATEMAP"), response.mock);
		byte[] expected = Files.readAllBytes(new File(WebApp.WEBAPP, "helpdocs/cast/Bioassay_1.zip").toPath());
		assertArrayEquals(expected, response.bytes.toByteArray());
		verify(response.mock).setContentType("application/zip");
		verify(response.mock).setHeader("Content-Disposition", "filename=RawData_Template_Bioassay_1.zip");
		verify(response.mock).setContentLength(expected.length);

		response = new WebApp.Response();
		WebApp.servlet("/BinaryDisplayServlet", WebApp.context(WebApp.WEBAPP)).service(
				WebApp.request("helpdocs_type", "cast", "group", "immunoassay", "file_type", "template"), response.mock);
		assertArrayEquals(Files.readAllBytes(new File(WebApp.WEBAPP, "helpdocs/cast/Immunoassay_14.xls").toPath()),
				response.bytes.toByteArray());
		verify(response.mock).setContentType("application/x-excel");
		// After service() returns, no descriptor of this process may still point at the streamed
		// file, so the servlet must have closed it.
		assertFalse(isOpen(new File(WebApp.WEBAPP, "helpdocs/cast/Immunoassay_14.xls")));
	}

	private static boolean isOpen(File file) throws Exception {
		// Each entry here is a link to a file this process has open. Canonical paths resolve those
		// links so that they can be compared with the target file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				return true;
			}
		}
		return false;
	}

	@Test
	void curveFitPage() throws Exception {
		WebApp.Response response = new WebApp.Response();
		// displayText is a ';' separated list of table headers, and imgPath already carries a
		// query string.
		WebApp.servlet("/GraphDisplayServlet", WebApp.context(tmp)).service(WebApp.request("imgPath",
				"/aig/graph.do?type=scatter&id=7", "displayText", "Graph;2 4 PL;R^2<0.9;Fo/Fc;#params", "filePath", "/d/fit.txt"),
				response.mock);
		String html = response.body();
		verify(response.mock).setContentType("text/html");
		assertTrue(html.contains("<th align=\"left\" >Graph</th><th align=\"left\" >2 4 PL</th>"), html);
		// A '<' inside a header must come out escaped as &lt;.
		assertTrue(html.contains("<th align=\"left\" >R^2&lt;0.9</th><th align=\"left\" >Fo/Fc</th>"), html);
		// filePath is appended to imgPath with '&' because the URL already has a '?', and the
		// whole attribute is HTML-escaped to &amp;.
		assertTrue(html.contains("<img src=\"/aig/graph.do?type=scatter&amp;id=7&amp;filePath=/d/fit.txt\"/>"), html);
		assertTrue(html.contains("<table class=\"gtablestyle\">") && html.contains("href=\"css/asf_ri.css\""));
		// Besides linking css/asf_ri.css, the page's table class must be styled by the real
		// stylesheet.
		String css = new String(Files.readAllBytes(new File(WebApp.WEBAPP, "css/asf_ri.css").toPath()), StandardCharsets.UTF_8);
		assertTrue(css.contains(".gtablestyle th"));
	}

	@Test
	void cachedGridFile() throws Exception {
		File grid = new File(tmp, "grid.txt");
		// The tab-separated grid must come back byte for byte as text/plain.
		Files.write(grid.toPath(), "id\tname\n1\tA\n2\tB\n".getBytes(StandardCharsets.UTF_8));
		WebApp.Response response = new WebApp.Response();
		WebApp.servlet("/DynamicGridEntityTypeServlet", WebApp.context(tmp)).service(
				WebApp.request("cache_fileName", grid.getPath()), response.mock);
		assertEquals("id\tname\n1\tA\n2\tB\n", response.body());
		verify(response.mock).setContentType("text/plain");

		// a file outside the temporary folder is refused
		response = new WebApp.Response();
		WebApp.servlet("/DynamicGridEntityTypeServlet", WebApp.context(tmp)).service(
				WebApp.request("cache_fileName", new File(System.getProperty("java.home"), "release").getPath()), response.mock);
		assertEquals("", response.body());
		verify(response.mock).sendError(HttpServletResponse.SC_FORBIDDEN);
	}
}
