package pelbetor.ri.sql;

/**
 * Gives SQL queries by name.
 */
public interface SQLProvider {
	/**
	 * @param queryName the query name
	 * @return the query, or null if there is none of that name
	 */
	SQLQuery getSQLQuery(String queryName);
}
