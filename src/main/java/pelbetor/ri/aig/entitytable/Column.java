package pelbetor.ri.aig.entitytable;

import java.io.Serializable;

/**
 * A column of an entity table.
 */
public class Column implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	/**
	 * Null until setColumnFormat is called; the constructor never sets it.
	 */
	private ColumnFormat columnFormat;

	/**
	 * @param name the column name
	 */
	public Column(String name) {
		this.name = name;
	}

	/**
	 * @param format the column's display format
	 */
	public void setColumnFormat(ColumnFormat format) {
		this.columnFormat = format;
	}
}
