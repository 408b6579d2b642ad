package pelbetor.ri.rdb;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.sql.SQLQuery;

/**
 * The data objects whose identifiers a query selects (first column), each read from its row.
 * @param <T> the data object type
 */
public class RdbDataArray<T extends RdbData> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the data objects selected by a query.
	 * @param type the data object type
	 * @param sql the query selecting identifiers; named parameters written :name
	 * @param parameters "name=value" strings
	 * @param sqlManager the SQL manager
	 * @param context not used (callers pass null)
	 * @param connectionPool the connection pool name
	 * @throws IllegalStateException if the query or the reading of an object fails
	 */
	public RdbDataArray(Class<T> type, String sql, String[] parameters, OraSQLManager sqlManager, Object context, String connectionPool) {
		List<String> identifiers = new ArrayList<String>();
		ResultSet rset = null;
		try {
			rset = sqlManager.executeQuery(new SQLQuery(sql), parameters, connectionPool);
			// All identifiers are read and the result is closed before any object is built, so the
			// query's connection is released before the objects read their rows.
			while (rset.next()) {
				identifiers.add(rset.getString(1));
			}
			OraSQLManager.closeResources(rset);
			// Cleared so that the finally block does not close it a second time.
			rset = null;
			// The constructor must be public, because getConstructor finds no other.
			Constructor<T> constructor = type.getConstructor(String.class, OraSQLManager.class, Object.class, String.class);
			for (String identifier : identifiers) {
				// Objects keep the query's row order, and a repeated identifier gives a repeated
				// object.
				add(constructor.newInstance(identifier, sqlManager, context, connectionPool));
			}
		} catch (Exception e) {
			// Reflection errors and exceptions thrown inside a subclass constructor both end up
			// here.
			throw new IllegalStateException("Cannot read " + type.getSimpleName() + " objects", e);
		} finally {
			OraSQLManager.closeResources(rset);
		}
	}

	/**
	 * Reads all data objects of a type; the type names its query in a public static String field SELECT_ALL_SQL.
	 * @param type the data object type
	 * @param sqlManager the SQL manager
	 * @param context not used (callers pass null)
	 * @param connectionPool the connection pool name
	 * @throws IllegalStateException if reading fails
	 */
	public RdbDataArray(Class<T> type, OraSQLManager sqlManager, Object context, String connectionPool) {
		this(type, selectAllSql(type), new String[]{}, sqlManager, context, connectionPool);
	}

	private static String selectAllSql(Class<?> type) {
		try {
			// The field must be public and static; get(null) reads the static value.
			return (String)type.getField("SELECT_ALL_SQL").get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type.getSimpleName() + " has no SELECT_ALL_SQL", e);
		}
	}

	/**
	 * @return the identifiers of the data objects
	 */
	public String[] getIdentifierArray() {
		String[] identifiers = new String[size()];
		for (int i = 0; i < size(); i++) {
			identifiers[i] = get(i).getIdentifier();
		}
		return identifiers;
	}
}
