/*
 * Tests three invocation providers, with Mockito mocks in place of the service details and of the
 * database layer. URL method and web method calls go to a local HTTP server on a free port that
 * records the request path. The Oracle provider reads a SQL spec file, gets its connection from a
 * mocked OraSQLManager and turns a mocked result set into XML. Afterwards the result set,
 * statement and connection must each have been closed.
 */
package pelbetor.ri.asf.sa.service;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;

import com.sun.net.httpserver.HttpServer;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;
import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.util.ExtNet;

/**
 * Service invocation: URL method substitution, web method status, Oracle SQL results.
 */
class ServiceInvocationTest {

	/** Answers every request with the status and a small document, keeping the path of the last one. */
	static HttpServer server(int status, String[] path) throws IOException {
		// Port 0 picks a free port. The handler writes into the one-element path array because a
		// lambda cannot assign a local variable.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			path[0] = exchange.getRequestURI().toString();
			// Content length 7 is the byte count of the body written next.
			exchange.sendResponseHeaders(status, 7);
			exchange.getResponseBody().write("<Page/>".getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}

	static ServiceParameter parameter(String name, Object value) {
		ServiceParameter parameter = mock(ServiceParameter.class);
		when(parameter.getParameterName()).thenReturn(name);
		when(parameter.getValue()).thenReturn(value);
		return parameter;
	}

	@Test
	void urlMethodEncodesEachArrayValueAndKeepsLongerPlaceholders() throws Exception {
		// ':lot' is a prefix of ':lotIds'. The array parameter must fill its two placeholders in
		// order, one value each.
		List<ServiceParameter> parameters = List.of(parameter("lot", "A B"), parameter("lotIds", new String[] {"x y", "c&d"}));
		ServiceDetails service = mock(ServiceDetails.class);
		// Only the no-argument getHttpClient is stubbed, so the URL provider is expected to use
		// that form.
		when(service.getHttpClient()).thenReturn(new ExtNet(null));
		when(service.getParameters()).thenReturn(parameters);
		String[] path = new String[1];
		HttpServer server = server(200, path);
		try {
			new URLMethodInvocationProvider().invoke(service, new URL("http://localhost:" + server.getAddress().getPort() + "/r/:lotIds/:lotIds?l=:lot"));
			// Values are form-encoded: spaces become '+' and '&' becomes %26.
			assertEquals("/r/x+y/c%26d?l=A+B", path[0]);
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	void webMethodReportsAnErrorStatus() throws Exception {
		ServiceDetails service = mock(ServiceDetails.class);
		// The web method provider is expected to ask for its client with an int argument.
		when(service.getHttpClient(anyInt())).thenReturn(new ExtNet(null));
		HttpServer server = server(500, new String[1]);
		try {
			URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/asf/DataSourceServlet");
			// An HTTP 500 answer must surface as a ServiceException.
			assertThrows(ServiceException.class, () -> new WebMethodInvocationProvider().invoke(service, url));
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	void oracleReadsWholeClobsAndClosesItsConnection(@TempDir File dir) throws Exception {
		File spec = new File(dir, "sql.xml");
		// The spec gives a connection string and SQL; the statement mocked below is returned only
		// for this exact SQL text.
		Files.writeString(spec.toPath(), "<OraSQL><Connection>u/p@localhost:1521:x</Connection><SQL>select 1</SQL></OraSQL>");
		ServiceDetails service = mock(ServiceDetails.class);
		when(service.getServiceKey()).thenReturn("oracle-service");
		when(service.getSDURL()).thenReturn(spec.toURI().toURL());
		when(service.getParameterNames()).thenReturn(new String[0]);

		String note = "<Note>first part, second part</Note>";
		CLOB clob = mock(CLOB.class);
		// The note is 36 characters long, so reading it four at a time takes nine reads before the
		// stream is exhausted.
		when(clob.length()).thenReturn((long) note.length());
		// the stream gives at most 4 characters a read
		when(clob.getCharacterStream()).thenReturn(new FilterReader(new StringReader(note)) {
			public int read(char[] buffer, int offset, int length) throws IOException {
				return super.read(buffer, offset, Math.min(length, 4));
			}
		});
		ResultSetMetaData metaData = mock(ResultSetMetaData.class);
		when(metaData.getColumnCount()).thenReturn(2);
		// Column 1's name is left unstubbed; the Note element is expected to come from the CLOB's
		// own XML text.
		when(metaData.getColumnName(2)).thenReturn("EMPTY_NOTE");
		when(metaData.getColumnType(anyInt())).thenReturn(Types.CLOB);
		OracleResultSet rset = mock(OracleResultSet.class);
		when(rset.getMetaData()).thenReturn(metaData);
		// A single row: next() answers true once, then false.
		when(rset.next()).thenReturn(true, false);
		// Only column 1 has a CLOB; getCLOB(2) returns the mock default, null.
		when(rset.getCLOB(1)).thenReturn(clob);
		OraclePreparedStatement stmt = mock(OraclePreparedStatement.class);
		when(stmt.executeQuery()).thenReturn(rset);
		Connection conn = mock(Connection.class);
		when(conn.prepareStatement("select 1")).thenReturn(stmt);

		try (MockedConstruction<OraSQLManager> manager = mockConstruction(OraSQLManager.class,
				(mock, context) -> when(mock.getConnection("ora_oracle-service")).thenReturn(conn))) {
			Element result = new OracleInvocationProvider(spec.toURI().toURL()).invoke(service).getRootElement().getChild("OracleResult");
			assertEquals("first part, second part", result.getChildText("Note"));
			// a NULL CLOB is an empty element
			assertEquals("", result.getChildText("EMPTY_NOTE"));
		}
		// Closing is verified after the block, on the result set, the statement and the
		// connection.
		verify(rset).close();
		verify(stmt).close();
		verify(conn).close();
	}
}
