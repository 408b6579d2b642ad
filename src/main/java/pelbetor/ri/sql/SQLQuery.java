package pelbetor.ri.sql;

/**
 * An SQL query text; named parameters are written :name.
 */
public class SQLQuery {
	private final String sql;

	/**
	 * @param sql the SQL text
	 */
	public SQLQuery(String sql) {
		// Stored as given; the :name parameters are not parsed here.
		this.sql = sql;
	}

	/**
	 * @return the SQL text
	 */
	public String getSql() {
		return sql;
	}
}
