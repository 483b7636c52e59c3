package shared.onyx.serial;

import java.util.Hashtable;

/**
 * Named entries of one kind, for example the value readers and writers of ObjectSerializer keyed
 * by type name.
 */
public class Registry<T> {
	private Hashtable<String, T> entries = new Hashtable<String, T>();

	/**
	 * Returns null for an unknown name.
	 */
	public synchronized T get(String name) {
		return entries.get(name);
	}

	/**
	 * Returns the entry already stored under name; only when there is none, value is stored and
	 * returned.
	 */
	public synchronized T getOrAdd(String name, T value) {
		T existing = entries.get(name);
		if (existing != null) return existing;
		entries.put(name, value);
		return value;
	}
}
