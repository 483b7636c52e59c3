package shared.onyx.serial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array, backed by org.json; the counterpart of JsonObject, with the same conversions and
 * unchecked errors.
 */
public class ArrayNode {
	private JSONArray json;

	public ArrayNode() {
		this(new JSONArray());
	}

	public ArrayNode(String text) {
		try {
			json = new JSONArray(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	ArrayNode(JSONArray json) {
		this.json = json;
	}

	JSONArray json() {
		return json;
	}

	public int size() {
		return json.length();
	}

	public int length() {
		return json.length();
	}

	/**
	 * Appends a string, number, boolean, JsonObject or ArrayNode.
	 */
	public void add(Object value) {
		json.put(JsonObject.unwrap(value));
	}

	/**
	 * The element as JsonObject, ArrayNode, string, number or boolean; null for a JSON null.
	 */
	public Object get(int index) {
		try {
			return JsonObject.wrap(json.get(index));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String getString(int index) {
		Object value = json.opt(index);
		if (value == null || value == JSONObject.NULL) return null;
		return value.toString();
	}

	public int getInt(int index) {
		try {
			return json.getInt(index);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public double getDouble(int index) {
		try {
			return json.getDouble(index);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public boolean getBoolean(int index) {
		try {
			return json.getBoolean(index);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Null when the element is not an object.
	 */
	public JsonObject getObject(int index) {
		JSONObject value = json.optJSONObject(index);
		return value == null ? null : new JsonObject(value);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
