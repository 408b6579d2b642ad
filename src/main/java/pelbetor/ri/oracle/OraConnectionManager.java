package pelbetor.ri.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Registry of named connection pools, each given by a JDBC URL.
 * The resource connection-pools.properties beside this class maps pool names to JDBC URLs
 * that take the place of the URL given in code (so a pool can point at another database).
 */
public class OraConnectionManager {
	/**
	 * Guarded by synchronizing on the map itself, since HashMap is not thread-safe.
	 */
	private static final Map<String,String> pools = new HashMap<String,String>();
	private static final Properties settings = new Properties();
	static {
		// Read once when the class loads. A missing resource means no overrides. A read error is
		// printed, and the URLs given in code then stay in force.
		try (InputStream in = OraConnectionManager.class.getResourceAsStream("connection-pools.properties")) {
			if (in != null) settings.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a connection pool.
	 * @param poolName the pool name
	 * @param jdbcUrl the JDBC URL, e.g. jdbc:oracle:thin:user/password@host:port:sid
	 * @throws SQLException if no JDBC driver accepts the URL
	 */
	public static void addConnectionPool(String poolName, String jdbcUrl) throws SQLException {
		// A URL in the properties under the pool name wins over the one passed in.
		String url = settings.getProperty(poolName, jdbcUrl);
		// Fails here when no registered driver accepts the URL, so such a pool is never
		// registered.
		DriverManager.getDriver(url);
		synchronized (pools) {
			// Registering the same name again replaces the earlier URL.
			pools.put(poolName, url);
		}
	}

	/**
	 * Opens a connection of a registered pool.
	 * @param poolName the pool name
	 * @return the connection
	 * @throws SQLException if the pool is not registered or the connection fails
	 */
	static Connection getConnection(String poolName) throws SQLException {
		String url;
		synchronized (pools) {
			url = pools.get(poolName);
		}
		if (url == null) throw new SQLException("No connection pool named " + poolName);
		// Each call opens a new connection through DriverManager, and the caller must close it.
		return DriverManager.getConnection(url);
	}
}
