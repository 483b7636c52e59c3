package shared.onyx.file;

import fendelor.store.MapStorage;
import shared.onyx.util.DynamicArray;

/**
 * The registered online maps: the .apemap files installed in the folder of net maps
 * ("net/512x512/maps").
 */
public class MapRegistry {

	private static MapRegistry instance;

	public static MapRegistry getInstance() {
		if (instance == null) instance = new MapRegistry();
		return instance;
	}

	/**
	 * @return the urls of the registered maps, empty when the folder is missing
	 */
	public String[] getMaps() {
		DynamicArray<String> files = new DynamicArray<String>();
		DynamicArray<String> maps = new DynamicArray<String>();
		try {
			FileTask.collectFiles(MapStorage.getInstance().getPathFor("net/512x512/maps"), files, "*");
		} catch (Exception e) {
			return new String[0];
		}
		for (String file : files) {
			if (file.endsWith(".apemap")) maps.append(file);
		}
		return maps.toArray(new String[maps.size()]);
	}
}
