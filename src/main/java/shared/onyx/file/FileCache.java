package shared.onyx.file;

/**
 * The existence cache FileTask keeps of the paths it has written or created.
 */
public class FileCache {

	private static FileCache instance;

	public static FileCache getInstance() {
		if (instance == null) instance = new FileCache();
		return instance;
	}

	/**
	 * Forgets every remembered path, so later checks see the current disk state.
	 */
	public void invalidate() {
		FileTask.clearCaches();
	}
}
