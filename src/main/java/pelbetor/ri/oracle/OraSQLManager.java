package pelbetor.ri.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbetor.ri.sql.SQLQuery;

/**
 * Runs SQL on the connection pools of OraConnectionManager.
 */
public class OraSQLManager {

	/**
	 * Opens a connection of the named pool.
	 * @param connectionPool the pool name
	 * @return the connection
	 * @throws SQLException on failure
	 */
	public Connection getConnection(String connectionPool) throws SQLException {
		return OraConnectionManager.getConnection(connectionPool);
	}

	/**
	 * Executes a query whose named parameters (:name) are bound from "name=value" strings;
	 * named parameters without a value are bound to NULL.
	 * Close the result with closeResources(ResultSet).
	 * @param query the query
	 * @param parameters "name=value" strings
	 * @param connectionPool the pool name
	 * @return the result set
	 * @throws SQLException on failure
	 */
	public ResultSet executeQuery(SQLQuery query, String[] parameters, String connectionPool) throws SQLException {
		Map<String,String> values = new HashMap<String,String>();
		for (String parameter : parameters) {
			// Only the first '=' splits, so a value may itself contain '='. Names are trimmed and
			// lower-cased, values kept as given: " Id =42" gives id mapped to 42.
			int eq = parameter.indexOf('=');
			values.put(parameter.substring(0, eq).trim().toLowerCase(), parameter.substring(eq + 1));
		}
		// replace each :name outside quoted text by ? (a :: cast is left alone)
		String sql = query.getSql();
		StringBuilder jdbcSql = new StringBuilder();
		List<String> names = new ArrayList<String>();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A doubled quote inside a literal toggles twice, so the literal stays quoted.
			if (c == '\'') quoted = !quoted;
			if (c == ':' && !quoted && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) end++;
				// Lower-cased like the keys, so :ID and :id match. A name used twice becomes two
				// markers bound to the same value.
				names.add(sql.substring(i + 1, end).toLowerCase());
				jdbcSql.append('?');
				// Skips the name; the loop's increment then moves past its last character.
				i = end - 1;
			}
			else jdbcSql.append(c);
		}
		// On success the connection stays open together with the result set, and closeResources
		// closes it.
		Connection conn = getConnection(connectionPool);
		try {
			PreparedStatement stmt = conn.prepareStatement(jdbcSql.toString());
			for (int i = 0; i < names.size(); i++) {
				String value = values.get(names.get(i));
				if (value == null) stmt.setNull(i + 1, Types.VARCHAR);
				else stmt.setString(i + 1, value);
			}
			return stmt.executeQuery();
		} catch (SQLException e) {
			// Closing the connection also ends the statement prepared on it.
			conn.close();
			throw e;
		}
	}

	/**
	 * Closes a result set with its statement and connection.
	 * @param rset the result set (may be null)
	 */
	public static void closeResources(ResultSet rset) {
		if (rset == null) return;
		try {
			// The statement and connection are fetched before anything is closed, since a closed
			// result set can no longer give them.
			Statement stmt = rset.getStatement();
			Connection conn = stmt.getConnection();
			rset.close();
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
