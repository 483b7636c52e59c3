package fendelor.apps.navBrowser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import app.map3.LayerMenuTest;

/** Test helper: one OSM level covering the world in the app's maps folder, shown from the menu. */
public class WorldMap {

	/**
	 * Installs the map and shows it as a user does: MAP, the map button and a tap on it in the map
	 * browser (which loads the maps folder again when it has changed).
	 */
	public static void show(NavBrowser app) throws Exception {
		install(app);
		LayerMenuTest.showMap(app, "World");
	}

	/**
	 * Shows the map as show(app) does, its atlas.mf giving the area (west,south,east,north) it was
	 * got for: the map browser opens it at the area's centre.
	 */
	public static void show(NavBrowser app, String area) throws Exception {
		install(app);
		Files.write(new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "World/atlas.mf").toPath(),
				("BoundingBox=" + area + "\n").getBytes("ISO-8859-1"), StandardOpenOption.APPEND);
		LayerMenuTest.showMap(app, "World");
	}

	/**
	 * Installs the map without showing it: the next start, or the map browser, loads it from the
	 * maps folder.
	 */
	public static void install(NavBrowser app) throws Exception {
		File atlas = new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "World");
		new File(atlas, "z12").mkdirs();
		Files.write(new File(atlas, "atlas.mf").toPath(),
				"MapNickName=World\nVersion=5\nmapType0=z12\nmapName0=World12\n".getBytes("ISO-8859-1"));
		int size = 256 << 12;
		Files.write(new File(atlas, "z12/map.mf").toPath(), ("MapNickName=World12\nVersion=5\nMapWidth=" + size
				+ "\nMapHeight=" + size + "\nRefSection0=0,0,85.0511,-180," + size + ",0,85.0511,179.9999," + size + ","
				+ size + ",-85.0511,179.9999\nMapName=World12\nMapPrefix=\nMapPath=\nProjection=OSM,12\nTiledColumns="
				+ (1 << 12) + "\nTiledRows=" + (1 << 12) + "\nTiledWidth=256\nTiledHeight=256\n").getBytes("ISO-8859-1"));
		File net = new File(app.getPath("net").replaceFirst("^file:/*", "/"));
		net.mkdirs();
		Files.write(new File(net, "@files").toPath(), "@files\n".getBytes("ISO-8859-1"));
	}

	/** Takes the map away again: the app folder the start gives outlives the test. */
	public static void remove(NavBrowser app) throws Exception {
		delete(new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "World"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
