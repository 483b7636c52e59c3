package shared.onyx.file;

import java.util.Enumeration;

import fendelor.store.MapStorage;
import fendelor.store.PropertyManager;
import shared.onyx.util.PropertyMap;

/**
 * File services of the map downloader: tile downloads, the settings that list the downloadable
 * maps, and the place of the app folder.
 */
public class FileManager {

	private static FileManager instance;

	public static FileManager getInstance() {
		if (instance == null) instance = new FileManager();
		return instance;
	}

	/**
	 * Whether the server's net root answers.
	 */
	public boolean isConnected() {
		return HttpFetcher.urlReachable(ServerConfig.getNetUrl());
	}

	/**
	 * Same as Downloader.download.
	 *
	 * @throws HttpStatusException when the server refuses the file
	 */
	public byte[] download(String path, String url, int flags, IntHolder status) {
		return Downloader.getInstance().download(path, url, flags, status);
	}

	/**
	 * A copy of the app's settings, where the downloadable maps are listed (map_name0, ...).
	 *
	 * @param reload not needed: the settings are always current
	 */
	public PropertyMap loadSettings(boolean reload) {
		PropertyManager settings = PropertyManager.getInstance();
		PropertyMap result = new PropertyMap();
		for (Enumeration<String> keys = settings.getSortedKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			String value = settings.getString(key);
			if (value != null) result.put(key, value);
		}
		return result;
	}

	/**
	 * @return the content, or null when the file does not exist
	 */
	public byte[] readFile(String path) {
		return FileTask.existsNonNull(path) ? FileTask.readAllBytes(path) : null;
	}

	/**
	 * Deletes the folder of a map, named by its map.mf.
	 */
	public void deleteMapFiles(String mapFile) {
		FileTask.deleteIfExists(FileTask.getParentPath(mapFile));
	}

	/**
	 * The folder that holds the app folder.
	 */
	public String getRootPath() {
		return FileTask.normalizedParent(getAppFolder());
	}

	/**
	 * The name of the app folder, or null when none is set.
	 */
	public static String getUserName() {
		String appFolder = getAppFolder();
		return appFolder == null ? null : FileTask.getFileName(appFolder);
	}

	private static String getAppFolder() {
		return MapStorage.getInstance().getPathFor("app");
	}
}
