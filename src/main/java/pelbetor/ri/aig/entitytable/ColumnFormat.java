package pelbetor.ri.aig.entitytable;

import java.io.Serializable;

import pelbetor.ri.json.JSONObject;

/**
 * The display format of an entity table column, kept as its JSON text.
 */
public class ColumnFormat implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String format;

	/**
	 * @param jFormat the format as JSON
	 */
	public ColumnFormat(JSONObject jFormat) {
		// Only the JSON text is kept, so the serialized form holds a plain String.
		format = jFormat.toString();
	}

	public String toString() {
		return format;
	}
}
