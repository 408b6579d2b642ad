package pelbetor.ri.sql;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * SQL queries read from a classpath XML resource:
 * &lt;queries&gt;&lt;query name="..."&gt;SQL&lt;/query&gt;...&lt;/queries&gt;.
 */
public class GenericSQLProvider implements SQLProvider {
	private final Map<String,SQLQuery> queries = new HashMap<String,SQLQuery>();

	/**
	 * Reads the queries.
	 * @param resourceClass a class whose class loader holds the resource
	 * @param resourcePath the resource path, e.g. pelbetor/ri/aig/favorites/admin/fav_admin_sql.xml
	 * @throws IllegalArgumentException if the resource cannot be read
	 */
	public GenericSQLProvider(Class<?> resourceClass, String resourcePath) {
		InputStream in = resourceClass.getClassLoader().getResourceAsStream(resourcePath);
		if (in == null) throw new IllegalArgumentException("No SQL resource " + resourcePath);
		// The stream is closed after parsing, also on failure.
		try (in) {
			Document doc = new SAXBuilder().build(in);
			for (Element queryEl : (List<Element>)doc.getRootElement().getChildren("query")) {
				// Text is trimmed at both ends only. A repeated name keeps the last query, and a
				// query without a name is stored under null.
				queries.put(queryEl.getAttributeValue("name"), new SQLQuery(queryEl.getTextTrim()));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read SQL resource " + resourcePath, e);
		}
	}

	public SQLQuery getSQLQuery(String queryName) {
		// Null for an unknown name.
		return queries.get(queryName);
	}
}
