/*
 * Maps resource ids of the navbr app to directories under a base folder. getPathFor resolves
 * against getAppDir and never creates the base. The public one-argument resolveFolder resolves
 * against the internal storage path and first makes sure that folder exists. Any Throwable is
 * rethrown as it is, without wrapping.
 */
package fendelor.apps.navBrowser;

import shared.onyx.lang.StringTable;
import shared.onyx.util.FormatException;

import fendelor.apps.common.DeviceInfo;
import fendelor.store.MapStorage;
import fendelor.store.PropertyManager;

public class FolderResolver extends MapStorage {
	public FolderResolver() {
		super("navbr", "apemap", PropertyManager.getInstance());
	}

	@Override
	public String getPathFor(String resId) {
		// False selects getAppDir as the base and skips the folder check.
		return resolveFolder(resId, false);
	}

	/**
	 * The app folder the maps and the other folders lie in (getAppDir).
	 */
	public String getMapFolder() {
		return getAppDir();
	}

	public void setMapFolder(String folder) {
		setAppDir(folder);
	}

	/** The storages are listed anew when next asked for (a navbr folder made since shows). */
	void rescan() {
		roots = null;
	}

	public String resolveFolder(String resId) {
		return resolveFolder(resId, true);
	}

	/**
	 * Null or "app" returns the base itself, and an unknown id throws FormatException. "maps" is
	 * the only branch that uses the fallback variant, and "nms" is the only one that passes true.
	 */
	private String resolveFolder(String resId, boolean mapFallback) {
		try {
			String baseDir = mapFallback ? getInternPath() : getAppDir();
			// Nothing else makes the app folder on the internal storage; its folders need it.
			if (mapFallback)
				checkFolder(baseDir, true);
			if (resId == null || resId.equals("app"))
				return baseDir;
			else if (resId.equals("maps"))
				return resolveDirWithFallback("maps", baseDir, null, "maps", false, DeviceInfo.hasFeature(2));
			else if (resId.equals("atlas"))
				return resolveDir("atlas", baseDir, "atlas", false);
			else if (resId.equals("tracks"))
				return resolveDir("tracks", baseDir, "tracks", false);
			else if (resId.equals("nms"))
				return resolveDir("nms", baseDir, "nms", true);
			else if (resId.equals("touren"))
				return resolveDir("touren", baseDir, "touren", false);
			else if (resId.equals("pois"))
				return resolveDir("pois", baseDir, "pois", false);
			else if (resId.equals("sounds"))
				return resolveDir("sounds", baseDir, "sounds", false);
			else if (resId.equals("net"))
				return resolveDir("net", baseDir, "net", false);
			else if (resId.equals("db"))
				return resolveDir("db", baseDir, "db", false);
			else if (resId.equals("temp"))
				return resolveDir("temp", baseDir, "temp", false);
			else if (resId.equals("net/locationdb"))
				return resolveDir("net/locationdb", baseDir, "net/locationdb", false);
			else if (resId.equals("overlays"))
				return resolveDir("overlays", baseDir, "overlays", false);
			else if (resId.equals("media"))
				return resolveDir("media", baseDir, "media", false);
			else if (resId.equals("net/elevations"))
				return resolveDir("net/elevations", baseDir, "net/elevations", false);
			else if (resId.equals("net/512x512/maps"))
				return resolveDir("net/512x512/maps", baseDir, "net/512x512/maps", false);
			else if (resId.equals("maps/elevations"))
				return resolveDir("net/elevations", baseDir, "maps/elevations", false);
			else
				throw new FormatException(StringTable.invalidParameter, resId);
		}
		catch (Throwable ex) {
			// The generic cast lets checked exceptions escape without being declared. The throw
			// keyword is only there for the compiler, since rethrow never returns.
			throw rethrow(ex);
		}
	}

	// rethrows checked exceptions unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased at run time, so this cast never fails and the original Throwable is thrown.
		throw (T) thrown;
	}
}
