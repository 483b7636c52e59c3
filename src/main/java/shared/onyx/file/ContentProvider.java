package shared.onyx.file;

/**
 * A storage root as the root providers list it. toString() gives the root's path.
 */
public interface ContentProvider {

	/**
	 * Identifies the volume, so that the same storage seen under two paths can be recognized.
	 */
	public String getId();

	public StorageType getStore();
}
