package pelbetor.ri.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array; access is handed to org.json.
 */
public class JSONArray {

	private final org.json.JSONArray json;

	/**
	 * Instances are made only within this package.
	 */
	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	/**
	 * The values as a list (nested objects and arrays as pelbetor.ri.json types).
	 */
	public List<Object> asList() {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < json.length(); i++) {
			list.add(JSONObject.wrap(json.get(i)));
		}
		return list;
	}

	public Object get(int index) throws JSONException {
		try {
			return JSONObject.wrap(json.get(index));
		} catch (org.json.JSONException e) {
			// org.json's exception, for example for an index out of range, is rethrown as this
			// package's JSONException.
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
