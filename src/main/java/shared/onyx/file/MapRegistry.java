package shared.onyx.file;

import fendelor.store.MapStorage;
import shared.onyx.util.DynamicArray;

/**
 * The registered online maps: those the server offers in its online maps folder
 * (ServerConfig.onlineMaps, listed in its "@files" as the net folder is), and the .apemap files
 * installed in the folder of net maps ("net/512x512/maps").
 */
public class MapRegistry {

	private static MapRegistry instance;

	public static MapRegistry getInstance() {
		if (instance == null) instance = new MapRegistry();
		return instance;
	}

	/**
	 * @return the urls of the registered maps; without a server or the folder none of theirs
	 */
	public String[] getMaps() {
		DynamicArray<String> maps = new DynamicArray<String>();
		String online = ServerConfig.getInstance().buildUrl(ServerConfig.onlineMaps);
		try {
			// the first line of the listing is its name
			java.util.Vector<String> names = FileTask.readLastLines(FileTask.joinPath(online, "@files"), -1);
			for (int i = 1; i < names.size(); i++) {
				if (names.elementAt(i).endsWith(".apemap")) maps.append(FileTask.joinPath(online, names.elementAt(i)));
			}
		} catch (Exception e) {
			// no server: no online maps to fetch
		}
		DynamicArray<String> files = new DynamicArray<String>();
		try {
			FileTask.collectFiles(MapStorage.getInstance().getPathFor("net/512x512/maps"), files, "*");
		} catch (Exception e) {
			return maps.toArray(new String[maps.size()]);
		}
		for (String file : files) {
			if (file.endsWith(".apemap")) maps.append(file);
		}
		return maps.toArray(new String[maps.size()]);
	}
}
