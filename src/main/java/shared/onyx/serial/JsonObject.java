package shared.onyx.serial;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, backed by org.json. Nested objects and arrays are handed out as JsonObject and
 * ArrayNode views of the same data. Nothing here throws a checked exception: text that does not
 * parse, or a number or boolean getter on a missing or unconvertible value, throws
 * IllegalArgumentException. Numbers and booleans stored as strings are converted.
 */
public class JsonObject {
	private JSONObject json;
	private boolean modified;

	public JsonObject() {
		this(new JSONObject());
	}

	public JsonObject(String text) {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public JsonObject(ByteReader reader) {
		this(reader.readText());
	}

	JsonObject(JSONObject json) {
		this.json = json;
	}

	JSONObject json() {
		return json;
	}

	public boolean hasKey(String key) {
		return json.has(key);
	}

	/**
	 * True for a missing key as well as for an explicit null.
	 */
	public boolean isNull(String key) {
		return json.isNull(key);
	}

	/**
	 * The keys in insertion order. The iterator runs over a copy, so the object may be changed
	 * meanwhile.
	 */
	public Iterator<Object> keys() {
		ArrayList<Object> names = new ArrayList<Object>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			names.add(it.next());
		}
		return names.iterator();
	}

	public int size() {
		return json.length();
	}

	/**
	 * Null for a missing key or null value; any other value is given as text.
	 */
	public String getString(String key) {
		Object value = json.opt(key);
		if (value == null || value == JSONObject.NULL) return null;
		return value.toString();
	}

	public int getInt(String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public long getLong(String key) {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public double getDouble(String key) {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public boolean getBoolean(String key) {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Null when the key is missing or does not hold an object.
	 */
	public JsonObject getObject(String key) {
		JSONObject value = json.optJSONObject(key);
		return value == null ? null : new JsonObject(value);
	}

	/**
	 * Null when the key is missing or does not hold an array.
	 */
	public ArrayNode getArray(String key) {
		JSONArray value = json.optJSONArray(key);
		return value == null ? null : new ArrayNode(value);
	}

	/**
	 * Stores a string, number, boolean, JsonObject or ArrayNode; null removes the key. Marks the
	 * object modified.
	 */
	public JsonObject put(String key, Object value) {
		try {
			json.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		modified = true;
		return this;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * The text indented by the given number of spaces per level.
	 */
	public String toText(int indent) {
		try {
			return json.toString(indent);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The compact JSON text.
	 */
	@Override
	public String toString() {
		return json.toString();
	}

	static Object unwrap(Object value) {
		if (value instanceof JsonObject) return ((JsonObject) value).json;
		if (value instanceof ArrayNode) return ((ArrayNode) value).json();
		return value;
	}

	static Object wrap(Object value) {
		if (value instanceof JSONObject) return new JsonObject((JSONObject) value);
		if (value instanceof JSONArray) return new ArrayNode((JSONArray) value);
		if (value == JSONObject.NULL) return null;
		return value;
	}
}
