package pelbetor.ri.aig.favorites;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.sobj.ObjectType;
import pelbetor.ri.aig.sobj.SavedObject;
import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.rdb.RdbData;
import pelbetor.ri.sql.SQLQuery;

/**
 * A favorite (a row of favorite) with the keys of the objects it names (rows of favorite_key):
 * saved object ids, an entity list key or a project key.
 */
public class Favorite extends RdbData {
	private String name;
	private ObjectType objectType;
	/**
	 * Starts as UNKNOWN, so getCategory and the category.name() call in performCommitAll have a
	 * value before any row is read.
	 */
	private EntityListCategory category = EntityListCategory.UNKNOWN;
	/**
	 * Null means the keys are not loaded yet; getFavoriteKeyList then reads them on first use.
	 */
	private List<String> favoriteKeys;

	/**
	 * Reads a favorite.
	 * @param favoriteId the favorite's identifier
	 * @param sqlManager the SQL manager
	 * @param context not used (callers pass null)
	 * @param connectionPool the connection pool name
	 */
	public Favorite(String favoriteId, OraSQLManager sqlManager, Object context, String connectionPool) {
		super(favoriteId, sqlManager, connectionPool);
		// Reads only the favorite row. The keys load on first use.
		setData();
	}

	/**
	 * Reads the favorite's row.
	 * @return true if the row was read
	 */
	public boolean setData() {
		ResultSet rset = null;
		try {
			rset = sqlManager.executeQuery(new SQLQuery("SELECT f.name, t.object_type_name, f.category "
					+ "FROM favorite f JOIN object_type t ON t.object_type_id = f.object_type_id WHERE f.fav_id = :fav_id"),
					new String[]{"fav_id=" + identifier}, connectionPool);
			if (!rset.next()) return false;
			name = rset.getString(1);
			objectType = new ObjectType(rset.getString(2));
			category = EntityListCategory.fromName(rset.getString(3));
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			OraSQLManager.closeResources(rset);
		}
	}

	/**
	 * Reads the favorite's row and its keys.
	 */
	public void setAllData() {
		// Keys are read only when the row exists; otherwise favoriteKeys keeps its previous value.
		if (setData()) favoriteKeys = readKeys();
	}

	private List<String> readKeys() {
		List<String> keys = new ArrayList<String>();
		ResultSet rset = null;
		try {
			// ORDER BY key_index returns the keys in the order performCommitAll wrote them, so
			// index 0 is the first key.
			rset = sqlManager.executeQuery(new SQLQuery("SELECT fav_key FROM favorite_key WHERE fav_id = :fav_id ORDER BY key_index"),
					new String[]{"fav_id=" + identifier}, connectionPool);
			while (rset.next()) {
				keys.add(rset.getString(1));
			}
		} catch (SQLException e) {
			// On failure, whatever keys were read so far are returned, possibly none; the error is
			// only printed.
			e.printStackTrace();
		} finally {
			OraSQLManager.closeResources(rset);
		}
		return keys;
	}

	/**
	 * Writes the favorite's row and its keys.
	 */
	public void performCommitAll() {
		// Loaded before the transaction starts, so an unread key list is fetched first.
		List<String> keys = getFavoriteKeyList();
		try (Connection conn = sqlManager.getConnection(connectionPool)) {
			// One transaction: the row update, the delete and the inserts commit together or roll
			// back together.
			conn.setAutoCommit(false);
			try {
				// category must not be null here, because category.name() is called.
				executeUpdate(conn, "UPDATE favorite SET name = ?, category = ? WHERE fav_id = ?", name, category.name(), identifier);
				// Deleting and then reinserting renumbers key_index from 0 in list order.
				executeUpdate(conn, "DELETE FROM favorite_key WHERE fav_id = ?", identifier);
				for (int i = 0; i < keys.size(); i++) {
					executeUpdate(conn, "INSERT INTO favorite_key (fav_id, key_index, fav_key) VALUES (?, ?, ?)", identifier, i, keys.get(i));
				}
				conn.commit();
			} catch (SQLException e) {
				// Undoes the partial writes, then rethrows so the outer catch prints the error.
				// The connection is closed afterwards.
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the keys of the objects the favorite names
	 */
	public List<String> getFavoriteKeyList() {
		if (favoriteKeys == null) favoriteKeys = readKeys();
		return favoriteKeys;
	}

	/**
	 * @return the saved object of an ENTITYTABLE or SERVICE favorite, else null
	 */
	public Object getFavoriteObject() {
		ObjectType.Type type = objectType.getType();
		// Only ENTITYTABLE and SERVICE favorites name a saved object, and its id is the first key.
		// An empty key list gives null.
		if ((type == ObjectType.Type.ENTITYTABLE || type == ObjectType.Type.SERVICE) && getFavoriteKeyList().size() > 0)
			return new SavedObject(getFavoriteKeyList().get(0), sqlManager, null, connectionPool);
		return null;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the object type
	 */
	public ObjectType getObjectType() {
		return objectType;
	}

	/**
	 * @return the category, UNKNOWN if it has none
	 */
	public EntityListCategory getCategory() {
		return category;
	}

	/**
	 * @param category the category
	 */
	public void setCategory(EntityListCategory category) {
		this.category = category;
	}
}
