package shared.onyx.file;

/**
 * Storage location types.
 */
public enum StorageType {
	/**
	 * Declaration order defines ordinal() and compareTo(), so reordering changes both.
	 */
	TYPE_UNKNOWN,
	TYPE_INTERN,
	TYPE_EXTERN,
	TYPE_EXTERN_READONLY
}
