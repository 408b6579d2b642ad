package pelbetor.ri.aig.entitytable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pelbetor.ri.aig.category.schema2.EntityListCategory;

/**
 * A table of entities of one category; saved objects store it serialized.
 */
public class EntityTable implements Serializable {
	/**
	 * Saved objects store this class serialized. Changing its fields or this version can stop
	 * stored tables from being read.
	 */
	private static final long serialVersionUID = 1L;
	private final EntityListCategory entityCategory;
	/**
	 * Columns keep the order of the constructor's names, and getColumn indexes by that order.
	 */
	private final List<Column> columns = new ArrayList<Column>();

	/**
	 * @param entityCategory the category of the entities
	 * @param columnNames the column names
	 */
	public EntityTable(EntityListCategory entityCategory, String... columnNames) {
		this.entityCategory = entityCategory;
		for (String columnName : columnNames) {
			columns.add(new Column(columnName));
		}
	}

	/**
	 * @return the category of the entities
	 */
	public EntityListCategory getEntityCategory() {
		return entityCategory;
	}

	/**
	 * @param index the column index
	 * @return the column
	 */
	public Column getColumn(int index) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		return columns.get(index);
	}
}
