package fendelor.records;

import fendelor.places.SerializedPlace;

/**
 * Linked node of the chain that RecordStore read most recently.
 */
public class Record extends SerializedPlace {
	Record next, prev;

	public Record(String key, byte[] data) {
		super(key, data);
	}

	/**
	 * The key the store sorts by, which is the place's name.
	 */
	public String getKey() {
		return getName();
	}
}
