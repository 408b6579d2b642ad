package pelbetor.ri.json;

/**
 * ExtJSON class is a collection of static JSON methods.
 */
public class ExtJSON {

	/**
	 * True when the text is a JSON object or array.
	 */
	public static boolean isJSON(String s) {
		try {
			toJSON(s);
			// Any failure, whatever its type, counts as not JSON.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses the text as a JSON object or array.
	 */
	public static Object toJSON(String s) throws JSONException {
		try {
			Object value = new org.json.JSONTokener(s).nextValue();
			// Scalars such as 42 or "x" parse, but they are rejected here.
			if (!(value instanceof org.json.JSONObject) && !(value instanceof org.json.JSONArray)) {
				throw new org.json.JSONException("Not a JSON object or array: " + s);
			}
			return JSONObject.wrap(value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
