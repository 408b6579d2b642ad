package pelbetor.ri.aig.sobj;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.favorites.Favorite;
import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.rdb.RdbData;
import pelbetor.ri.rdb.RdbDataArray;
import pelbetor.ri.sql.SQLQuery;
import pelbetor.ri.util.ExtObject;

/**
 * A saved object (a row of saved_object): a serialized entity table or service with its name, type and category.
 */
public class SavedObject extends RdbData {
	/** Selects the identifiers of all saved objects. */
	public static final String SELECT_ALL_SQL = "SELECT sobj_id FROM saved_object ORDER BY sobj_id";

	private String name;
	private ObjectType objectType;
	/**
	 * Starts as UNKNOWN, so performCommit's category.name() has a value before any row is read.
	 */
	private EntityListCategory category = EntityListCategory.UNKNOWN;
	/**
	 * Serialized bytes of the stored object. Null when the column is null or no row was read.
	 */
	private byte[] objectBytes;
	private Date created;
	private String createdBy;
	private List<Favorite> favorites;

	/**
	 * Reads a saved object.
	 * @param savedObjectId the saved object's identifier
	 * @param sqlManager the SQL manager
	 * @param context not used (callers pass null)
	 * @param connectionPool the connection pool name
	 */
	public SavedObject(String savedObjectId, OraSQLManager sqlManager, Object context, String connectionPool) {
		super(savedObjectId, sqlManager, connectionPool);
		// Reads only the saved object row. Favorites load on first getFavorites.
		setData();
	}

	/**
	 * Reads the saved object's row.
	 * @return true if the row was read
	 */
	public boolean setData() {
		ResultSet rset = null;
		try {
			rset = sqlManager.executeQuery(new SQLQuery("SELECT s.name, t.object_type_name, s.category, s.sobj, s.created, s.created_by "
					+ "FROM saved_object s JOIN object_type t ON t.object_type_id = s.object_type_id WHERE s.sobj_id = :sobj_id"),
					new String[]{"sobj_id=" + identifier}, connectionPool);
			if (!rset.next()) return false;
			name = rset.getString(1);
			objectType = new ObjectType(rset.getString(2));
			category = EntityListCategory.fromName(rset.getString(3));
			// Kept as bytes and deserialized only in getSavedObject, so a row whose class cannot
			// be loaded can still be read, renamed or deleted.
			objectBytes = rset.getBytes(4);
			// getTimestamp returns a java.sql.Timestamp, which is a Date.
			created = rset.getTimestamp(5);
			createdBy = rset.getString(6);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			OraSQLManager.closeResources(rset);
		}
	}

	/**
	 * Reads the saved object's row and the favorites that name it.
	 */
	public void setAllData() {
		// Favorites are read only when the row exists.
		if (setData()) favorites = readFavorites();
	}

	/**
	 * @return the saved object, deserialized
	 * @throws IOException if the object cannot be read
	 * @throws ClassNotFoundException if the object's class is unknown
	 */
	public Object getSavedObject() throws IOException, ClassNotFoundException {
		// A null object column is reported as an IOException, the same way as other read failures,
		// instead of being deserialized.
		if (objectBytes == null) throw new IOException("Saved object " + identifier + " has no object");
		return ExtObject.deserializeObject(objectBytes);
	}

	/**
	 * @return the favorites that name this saved object
	 */
	public List<Favorite> getFavorites() {
		if (favorites == null) favorites = readFavorites();
		return favorites;
	}

	private List<Favorite> readFavorites() {
		// Finds favorites whose keys include this id. DISTINCT lists a favorite once even if it
		// names the id under several keys. Only ENTITYTABLE and SERVICE favorites name saved
		// objects.
		return new RdbDataArray<Favorite>(Favorite.class, "SELECT DISTINCT f.fav_id FROM favorite f "
				+ "JOIN favorite_key k ON k.fav_id = f.fav_id JOIN object_type t ON t.object_type_id = f.object_type_id "
				+ "WHERE k.fav_key = :sobj_id AND t.object_type_name IN ('ENTITYTABLE', 'SERVICE')",
				new String[]{"sobj_id=" + identifier}, sqlManager, null, connectionPool);
	}

	/**
	 * Writes the saved object's name and category.
	 */
	public void performCommit() {
		try (Connection conn = sqlManager.getConnection(connectionPool)) {
			// Only name and category are written. The bytes, type and creator are not changed by
			// this class.
			executeUpdate(conn, "UPDATE saved_object SET name = ?, category = ? WHERE sobj_id = ?", name, category.name(), identifier);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the saved object's row.
	 */
	public void performDelete() {
		try (Connection conn = sqlManager.getConnection(connectionPool)) {
			// Deletes only the saved_object row itself.
			executeUpdate(conn, "DELETE FROM saved_object WHERE sobj_id = ?", identifier);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the object type
	 */
	public ObjectType getObject_type() {
		return objectType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return when the object was saved
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * @return who saved the object
	 */
	public String getCreated_by() {
		return createdBy;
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
