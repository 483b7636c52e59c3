package shared.onyx.util;

/**
 * A value kept in one record of a record store, with the id of that record; -1 means not stored
 * yet.
 */
public class RecordValue {
	public String value;
	public int recordId;

	public RecordValue(String value, int recordId) {
		this.value = value;
		this.recordId = recordId;
	}

	/** The stored text ("null" when none is stored), as the settings' "key value;" lines show it. */
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
