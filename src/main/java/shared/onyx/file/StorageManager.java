package shared.onyx.file;

/**
 * Where the net folder lies, locally or on the server.
 */
public class StorageManager {

	private static StorageManager instance;

	public static StorageManager getInstance() {
		if (instance == null) instance = new StorageManager();
		return instance;
	}

	/**
	 * @param local true for the local net folder, false for the server's net root
	 * @return the path without a trailing separator
	 */
	public String getBasePath(boolean local) {
		String path = local ? Storage.getInstance().getRootDir() : ServerConfig.getNetUrl();
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
}
