package pelbetor.ri.asf.sa.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * DestConnection opens a JDBC connection to a connection string through the
 * DriverManager, with the password configured for it in the settings.
 */
public class DestConnection {

	private String url;
	private Connection connection;

	public DestConnection(String url) {
		this.url = url;
	}

	/**
	 * Opens (once) and returns the connection.
	 */
	public Connection getConnection() throws SQLException {
		// A closed connection is reopened; otherwise the same connection is returned on every
		// call.
		if (connection == null || connection.isClosed()) {
			// register the drivers shipped with the application (a container's
			// DriverManager does not find them by itself)
			Iterator<Driver> drivers = ServiceLoader.load(Driver.class, DestConnection.class.getClassLoader()).iterator();
			while (drivers.hasNext()) {
				try {
					// Loading each driver registers it with DriverManager through its static
					// setup, and a driver that fails to load is skipped.
					drivers.next();
				} catch (Throwable t) {
				}
			}
			Properties info = new Properties();
			String password = XMLUtil.findConnectionPwUrl(url);
			// When no password is configured for the URL, none is put into the connection
			// properties.
			if (password != null) {
				info.setProperty("password", password);
			}
			connection = DriverManager.getConnection(url, info);
		}
		return connection;
	}

	/**
	 * Closes the connection.
	 */
	public void closeConnection() throws SQLException {
		if (connection != null && !connection.isClosed()) {
			connection.close();
		}
		// The field is cleared even when the connection was already closed, so the next
		// getConnection opens a new one.
		connection = null;
	}
}
