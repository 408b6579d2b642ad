package pelbetor.ri.aig.entitytable.proxy;

import java.io.Serializable;

import pelbetor.ri.aig.category.schema2.EntityListCategory;

/**
 * Stands for an entity table that a service returns (serialized) instead of the table itself.
 */
public class EntityTableProxy implements Serializable {
	/**
	 * Services return this serialized, so its fields make up the stored form.
	 */
	private static final long serialVersionUID = 1L;
	private final EntityListCategory entityTableType;

	/**
	 * @param entityTableType the category of the table's entities
	 */
	public EntityTableProxy(EntityListCategory entityTableType) {
		// Stored as given. SavedObjectResults.getCategory returns it unchanged, including null.
		this.entityTableType = entityTableType;
	}

	/**
	 * @return the category of the table's entities
	 */
	public EntityListCategory getEntityTableType() {
		return entityTableType;
	}
}
