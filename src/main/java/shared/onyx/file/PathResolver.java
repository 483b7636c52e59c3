package shared.onyx.file;

import fendelor.store.MapStorage;

/**
 * Turns the folder-relative paths stored in map descriptors into local paths. A path that starts
 * with a folder id of the app ("maps", "net/512x512/maps", ...) gets that folder's location in
 * its place, as MapStorage.getPathFor resolves the id; a path that is only an id gives the folder
 * itself.
 */
public final class PathResolver {

	private PathResolver() {
	}

	/**
	 * Returns the resolved path, or null when the path is absolute, a URL, or does not start with
	 * a folder id the storage knows; callers then use the path as it is.
	 */
	public static String resolve(String path) {
		MapStorage storage = MapStorage.getInstance();
		if (path == null || storage == null || path.startsWith("/") || path.indexOf(':') >= 0)
			return null;
		String rest = path;
		// The longest id wins, so "net/512x512/maps/x" is resolved as that folder, not as "net".
		for (int end = rest.length(); end > 0; end = rest.lastIndexOf('/', end - 1)) {
			String folder = folderFor(storage, rest.substring(0, end));
			if (folder != null)
				return end < rest.length() ? joinFolder(folder, rest.substring(end + 1)) : folder;
		}
		return null;
	}

	private static String folderFor(MapStorage storage, String id) {
		if (id.length() == 0)
			return null;
		try {
			return storage.getPathFor(id);
		} catch (Throwable unknownId) {
			// FolderResolver rejects ids it does not know.
			return null;
		}
	}

	private static String joinFolder(String folder, String tail) {
		return folder.endsWith("/") ? folder + tail : folder + "/" + tail;
	}
}
