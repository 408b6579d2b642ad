package pelbetor.ri.aig.entitylist;

import java.sql.ResultSet;
import java.sql.SQLException;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.rdb.RdbData;
import pelbetor.ri.sql.SQLQuery;

/**
 * An entity list (a row of entity_list) with its category.
 */
public class EntityList extends RdbData {
	private String name;
	private EntityListCategory entityCategory;

	/**
	 * Reads an entity list.
	 * @param listKey the list's key
	 * @param sqlManager the SQL manager
	 * @param context not used (callers pass null)
	 * @param connectionPool the connection pool name
	 */
	public EntityList(String listKey, OraSQLManager sqlManager, Object context, String connectionPool) {
		super(listKey, sqlManager, connectionPool);
		// The row is read on construction. If it is missing or the query fails, name and category
		// stay null.
		setData();
	}

	/**
	 * Reads the list's row.
	 * @return true if the row was read
	 */
	public boolean setData() {
		ResultSet rset = null;
		try {
			rset = sqlManager.executeQuery(new SQLQuery("SELECT name, category FROM entity_list WHERE list_id = :list_id"),
					new String[]{"list_id=" + identifier}, connectionPool);
			// Without a row, the fields keep their previous values and false is returned.
			if (!rset.next()) return false;
			name = rset.getString(1);
			// An unknown or null category column becomes UNKNOWN rather than null.
			entityCategory = EntityListCategory.fromName(rset.getString(2));
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including the early return when there is no row.
			OraSQLManager.closeResources(rset);
		}
	}

	/**
	 * @return the category of the list's entities
	 */
	public EntityListCategory getEntityCategory() {
		return entityCategory;
	}
}
