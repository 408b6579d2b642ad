package pelbetor.ri.rdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import pelbetor.ri.oracle.OraSQLManager;

/**
 * A data object kept in a row of a database table, named by its identifier, 
 * read and written through an OraSQLManager on a named connection pool.
 * Subclasses have a constructor (String identifier, OraSQLManager sqlManager, Object context, String connectionPool)
 * that reads the row.
 */
public abstract class RdbData {
	protected final String identifier;
	protected final OraSQLManager sqlManager;
	protected final String connectionPool;

	protected RdbData(String identifier, OraSQLManager sqlManager, String connectionPool) {
		this.identifier = identifier;
		this.sqlManager = sqlManager;
		this.connectionPool = connectionPool;
	}

	/**
	 * @return the identifier of the row
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @return the SQL manager
	 */
	public OraSQLManager getSQLManager() {
		return sqlManager;
	}

	/**
	 * @return the connection pool name
	 */
	public String getConnectionPool() {
		return connectionPool;
	}

	/**
	 * Executes an update statement with positional (?) parameters.
	 * @param conn the connection
	 * @param sql the statement
	 * @param values the parameter values
	 * @return the number of rows changed
	 * @throws SQLException on failure
	 */
	protected static int executeUpdate(Connection conn, String sql, Object... values) throws SQLException {
		// The statement is closed here. The connection stays open, belongs to the caller and is
		// not committed.
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Parameters are numbered from 1, and each value's SQL type is left to the driver
				// through setObject.
				stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		}
	}
}
