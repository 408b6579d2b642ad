/*
 * Wraps an org.json object so that callers see only this package's types. The org.json exceptions
 * caught in the constructor, get and getString are rethrown as this package's JSONException.
 * Values read through get pass through wrap, so nested org.json objects and arrays come back
 * wrapped in this package's types.
 */
package pelbetor.ri.json;

import java.util.Iterator;

/**
 * A JSON object; parsing and access are handed to org.json.
 * Nested objects and arrays are returned as pelbetor.ri.json types.
 */
public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject(String json) throws JSONException {
		try {
			this.json = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Package-private so that wrap can hold an already parsed org.json object without reparsing
	 * it; the reference is stored as given.
	 */
	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/** Wraps org.json objects and arrays as pelbetor.ri.json ones. */
	static Object wrap(Object value) {
		// Only objects and arrays are wrapped; strings, numbers, booleans and org.json's null
		// marker are returned as they are.
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	public Iterator<String> keys() {
		return json.keys();
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public Object get(String key) throws JSONException {
		try {
			return wrap(json.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray array = json.optJSONArray(key);
		// optJSONArray gives null for a missing key or a non-array value, and that null is
		// returned unwrapped.
		return array == null ? null : new JSONArray(array);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
